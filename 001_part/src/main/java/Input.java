import javax.microedition.lcdui.Image;

public class Input {

    private static String[] texts;

    static {
	String first = fromMaskedChars(toMaskedChars(""));
	String second = fromMaskedChars(toMaskedChars(""));
	String third = fromMaskedChars(toMaskedChars(""));
	texts = new String[]{first, second, third};
    }

	// Draws a box whose rows fade from pale towards red, then outlines it.
	public static void drawFrame(int x, int y, int width, int height) throws Exception {

		new BigNumber();
		new BigNumber();

		BigNumber cnt = new BigNumber(texts[0]);
		BigNumber cnt1 = new BigNumber(height);
		BigNumber cnt2 = new BigNumber(cnt1);
		cnt.divide(cnt2);
		BigNumber alpha = new BigNumber(cnt);
		BigNumber beta = new BigNumber(0);
		BigNumber cnt3 = new BigNumber(beta);

		int row = y;
		while (y + height - 1 >= row) {
			BigNumber cnt6 = new BigNumber(225);
			BigNumber cnt7 = new BigNumber(cnt3);
			BigNumber cnt8 = new BigNumber(cnt6);
			cnt8.subtract(cnt7);

			BigNumber cnt10 = new BigNumber(cnt8);
			cnt10.floor();
			int green = cnt10.toInt();

			BigNumber cnt11 = new BigNumber(225);
			BigNumber cnt12 = new BigNumber(cnt3);
			BigNumber cnt13 = new BigNumber(cnt11);
			cnt13.subtract(cnt12);

			BigNumber cnt15 = new BigNumber(cnt13);
			cnt15.floor();
			int blue = cnt15.toInt();
			MainCanvas.backGraphics.setColor(255, green, blue);
			MainCanvas.backGraphics.drawLine(x, row, x + width - 1, row);

			BigNumber cnt4 = new BigNumber(alpha);
			BigNumber cnt5 = new BigNumber(cnt3);
			cnt5.add(cnt4);
			cnt3 = new BigNumber(cnt5);

			// the shade never goes past 128
			if (cnt3.isAtLeast(new BigNumber(128))) {
				BigNumber cnt16 = new BigNumber(128);
				cnt3 = new BigNumber(cnt16);
			}

			row++;
			if (BigNumber.stopped) break;
		}

		MainCanvas.backGraphics.setColor(0, 0, 0);
		MainCanvas.backGraphics.drawRect(x, y, width, height);
		ScreenUtil.repaintRegion(x, y, width + 1, height + 1);
	}

	// Shows a pop-up list and returns the chosen line (1-based), or 0 when cancelled.
	public static int runListMenu(int start) throws Exception {
		boolean stop = BigNumber.stopped;
		int result = 0;
		new String();
		int index;

		int pendingKey = MainCanvas.lastKeyCode;
		MainCanvas.lastKeyCode = 0;
		index = 0;
		int selectedIndex = 1;
		int maxLen = 0;

		int justEntered = ByteUtil.toInt(PeriodTracker.monthNames[start - 0]);

		int lineIndex = start + 1;
		while (justEntered >= lineIndex) {
			if (PeriodTracker.monthNames[lineIndex - 0].length() > maxLen) {
				maxLen = PeriodTracker.monthNames[lineIndex - 0].length();
			}
			lineIndex++;
			if (stop) break;
		}

		int rightEdge = PeriodTracker.screenWidth - maxLen * PeriodTracker.cursorA - 4;

		int menuX = rightEdge - 4;
		int menuY = PeriodTracker.screenHeight - 3 - 4 - PeriodTracker.cursorB - justEntered * (PeriodTracker.cursorB + 1) - 2;
		int menuWidth = maxLen * PeriodTracker.cursorA + 4;
		int menuHeight = justEntered * (PeriodTracker.cursorB + 1) + 2;
		PageView.titleImage = ByteUtil.captureImage(menuX, menuY, menuWidth + 1, menuHeight + 1);

		drawFrame(menuX, menuY, menuWidth, menuHeight);
		MainCanvas.backGraphics.setColor(255, 0, 0);
		MainCanvas.backGraphics.fillRect(menuX + 1, menuY + 1, menuWidth - 1, PeriodTracker.cursorB + 1 + 1);

		int drawIndex = start + 1;
		while (justEntered >= drawIndex) {
			int textX = menuX + 2 + 1;
			PageView.drawText(textX, menuY + 2 + (drawIndex - start - 1) * (PeriodTracker.cursorB + 1), PeriodTracker.monthNames[drawIndex - 0]);
			drawIndex++;
			if (stop) break;
		}

		PageView.drawOptionPanels(PeriodTracker.text42, PeriodTracker.text60, 0, 0);

		// key loop
		while (index >= 0) {
			int keyCode = MainCanvas.lastKeyCode;
			MainCanvas.lastKeyCode = 0;
			index = keyCode;
			int softKey = ScreenUtil.mapKey(index);

			if (index != 0) {
				int action = index;
				if (action != 0) {
					action = MainCanvas.instance.getGameAction(action);
					if (stop) {
						action = 0;
					}
				}
				index = action;

				boolean moved = false;

				if (index == 6) {
					if (selectedIndex != justEntered) {
						selectedIndex++;
						moved = true;
					}
				} else if (index == 1) {
					if (selectedIndex != 1) {
						selectedIndex--;
						moved = true;
					}
				} else if (index == 8) {
					result = selectedIndex;
					break;
				}

				if (moved) {
					drawFrame(menuX, menuY, menuWidth, menuHeight);
					MainCanvas.backGraphics.setColor(255, 0, 0);
					MainCanvas.backGraphics.fillRect(menuX + 1, menuY + 1 + (selectedIndex - 1) * (PeriodTracker.cursorB + 1), menuWidth - 1, PeriodTracker.cursorB + 1 + 1);

					int redrawIndex = start + 1;
					while (justEntered >= redrawIndex) {
						int textX = menuX + 2 + 1;
						PageView.drawText(textX, menuY + 2 + (redrawIndex - start - 1)
						* (PeriodTracker.cursorB + 1), PeriodTracker.monthNames[redrawIndex - 0]);
						redrawIndex++;
						if (stop) break;
					}

					softKey = 0;
				}
			}

			if (softKey == -6) {
				result = 0;
				PageView.drawOptionPanels(PeriodTracker.text42, PeriodTracker.text60, 1, 0);
				break;
			}

			if (softKey == 42) {
				result = 0;
				PageView.drawOptionPanels(PeriodTracker.text42, PeriodTracker.text60, 1, 0);
				break;
			}

			if (softKey == -7) {
				result = selectedIndex;
				PageView.drawOptionPanels(PeriodTracker.text42, PeriodTracker.text60, 0, 1);
				break;
			}

			if (softKey == 35) {
				result = selectedIndex;
				PageView.drawOptionPanels(PeriodTracker.text42, PeriodTracker.text60, 0, 1);
				break;
			}

			if (stop) break;
		}

		int leftoverKey = MainCanvas.lastKeyCode;
		MainCanvas.lastKeyCode = 0;

		MainCanvas.backGraphics.drawImage(PageView.titleImage, menuX, menuY, 20);
		ScreenUtil.repaintRegion(menuX, menuY, menuWidth + 1, menuHeight + 1);

		return result;
	}

	public static void showTitleScreen() throws Exception {
		boolean stop = BigNumber.stopped;

		new String();
		new String();

		if (PeriodTracker.offsetGauge.isAtLeast(new BigNumber(0))) {
			new String("");
			String padding = new String("");
			int paddingWidth = PeriodTracker.screenWidth - 10;
			int paddingCount = paddingWidth / PeriodTracker.cursorA;

			PageView.drawGradientBackground();
			PageView.titleImage = Image.createImage(texts[2]);
			MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, 20);
			ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
			PageView.drawOptionPanels("", PeriodTracker.footerText, 0, 0);

			int dotIndex = 1;
			while (paddingCount - 2 >= dotIndex) {
				padding = new StringBuffer().append(padding).append('.').toString();
				dotIndex++;
				if (stop) break;
			}

			int pendingKey = MainCanvas.lastKeyCode;
			MainCanvas.lastKeyCode = 0;
			int answer = 0;
			String redX;

			if (PeriodTracker.offsetGauge.isGreaterThan(new BigNumber(10))) {
				String offsetLine = new StringBuffer().append(PeriodTracker.text10).append(texts[1]).toString();
				BigNumber offset = new BigNumber(PeriodTracker.offsetGauge);
				offset.floor();
				String offsetText = new StringBuffer().append(offsetLine).append(padding).append('.').append(offset.toInt()).append(texts[1]).toString();
				redX = new String(offsetText);
			} else {
				String offsetLine = new StringBuffer().append(PeriodTracker.text10).append(texts[1]).toString();
				BigNumber offset = new BigNumber(PeriodTracker.offsetGauge);
				offset.floor();
				String offsetText = new StringBuffer().append(offsetLine).append(padding).append(offset.toInt()).append(texts[1]).toString();
				redX = new String(offsetText);
			}

			String periodLabel = new StringBuffer().append(PeriodTracker.headerLabel).append(texts[1]).toString();
			String periodText = new StringBuffer().append(redX).append(periodLabel).append(padding).append(PeriodTracker.periodDays).append(texts[1]).toString();
			redX = new String(periodText);
			String minCycleLine = new StringBuffer().append(PeriodTracker.text63).append(texts[1]).toString();
			String minCycleText = new StringBuffer().append(redX).append(minCycleLine).append(padding).append(PeriodTracker.minCycleDays).append(texts[1]).toString();
			redX = new String(minCycleText);

			String maxCycleLine = new StringBuffer().append(PeriodTracker.text39).append(texts[1]).toString();
			String maxCycleText = new StringBuffer().append(redX).append(maxCycleLine).append(padding).append(PeriodTracker.maxCycleDays).append(texts[1]).toString();
			redX = new String(maxCycleText);
			String nextDaysLine = new StringBuffer().append(PeriodTracker.text55).append(texts[1]).toString();
			String nextDaysText = new StringBuffer().append(redX).append(nextDaysLine).append(padding).append(PeriodTracker.nextDays).toString();
			redX = new String(nextDaysText);

			PageView.runPagedText(5, 32, redX, 2);

			while (answer != -7) {
				answer = PageView.pollKey("", PeriodTracker.footerText);
				if (stop) break;
			}

			if (!stop) {
				return;
			}
		}

		PageView.showNotice(PeriodTracker.text54);
	}

    // Single-character strings get their only character masked.
    static private char[] toMaskedChars(String text) {
	char[] chars = text.toCharArray();
	int length;

	do {
		length = chars.length;
		if (length != 1) return chars;
	} while (length == 0);

	chars[0] ^= 87;
	return chars;
    }

	// Undoes the five-byte rolling XOR over every character.
	static private String fromMaskedChars(char[] s) {

		char CONST_91_CHAR = 91;
		char CONST_104_CHAR = 104;
		char CONST_94_CHAR = 94;
		char CONST_88_CHAR = 88;
		char CONST_87_CHAR = 87;

		char[] cArray = s;
		int length = cArray.length;
		boolean decoded = length != 1;
		int k = 0;

		while (true) {
			if (decoded) {
				if (length <= k) {
					return new String(cArray);
				}
				decoded = false;
				continue;
			}

			char p = cArray[k];

			char key = CONST_91_CHAR;
			int n = k % 5;

			if (n != 0) {
				key = CONST_104_CHAR;
				if (n != 1) {
					key = CONST_94_CHAR;
					if (n != 2) {
						key = CONST_88_CHAR;
						if (n != 3) {
							key = CONST_87_CHAR;
						}
					}
				}
			}

			cArray[k] = (char) (p ^ key);
			k++;
			decoded = true;
		}
	}
}
