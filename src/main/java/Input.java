/*
 * Draws a red-shaded pop-up list menu and a dotted statistics page on the shared off-screen
 * MainCanvas.backGraphics, then calls ScreenUtil.repaintRegion to push each changed area to the
 * screen. runListMenu saves the screen area under the menu into PageView.titleImage and paints the
 * box with drawFrame. It then polls MainCanvas.lastKeyCode until the user picks or cancels, and
 * paints the saved image back. showTitleScreen reuses PageView.titleImage for a resource image and
 * passes the assembled text to PageView.runPagedText. The three strings in texts are unmasked once
 * in the static block; the drawing and key loops leave early when BigNumber.stopped is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Input {

    /**
     * Holds the unmasked strings: index 0 is divided by the frame height to get the shade step,
     * index 1 ends each label and value in the statistics text, and index 2 names the title image
     * resource.
     */
    private static String[] texts;

    static {
	// Each string goes through toMaskedChars and then fromMaskedChars; texts must be filled here
	// because drawFrame and showTitleScreen index it directly.
	String first = fromMaskedChars(toMaskedChars(""));
	String second = fromMaskedChars(toMaskedChars(""));
	String third = fromMaskedChars(toMaskedChars(""));
	texts = new String[]{first, second, third};
    }

	// Draws a box whose rows fade from pale towards red, then outlines it.
	public static void drawFrame(int x, int y, int width, int height) throws Exception {

		// step = texts[0] / height, so the shade rises by the same amount on every row and a
		// taller box fades more slowly; height must be nonzero for the division.
		BigNumber quotient = new BigNumber(texts[0]);
		BigNumber heightNumber = new BigNumber(height);
		BigNumber divisor = new BigNumber(heightNumber);
		quotient.divide(divisor);
		BigNumber step = new BigNumber(quotient);
		BigNumber zero = new BigNumber(0);
		BigNumber shade = new BigNumber(zero);

		int row = y;
		// Rows run from y to y + height - 1 inclusive, one horizontal line each.
		while (y + height - 1 >= row) {
			BigNumber top = new BigNumber(225);
			BigNumber current = new BigNumber(shade);
			BigNumber difference = new BigNumber(top);
			difference.subtract(current);

			// Green and blue are both floor(225 - shade) while red stays 255; at shade 0 the row
			// is (255, 225, 225), and at the cap of 128 it is (255, 97, 97).
			BigNumber greenPart = new BigNumber(difference);
			greenPart.floor();
			int green = greenPart.toInt();

			BigNumber top2 = new BigNumber(225);
			BigNumber current2 = new BigNumber(shade);
			BigNumber difference2 = new BigNumber(top2);
			difference2.subtract(current2);

			BigNumber bluePart = new BigNumber(difference2);
			bluePart.floor();
			int blue = bluePart.toInt();
			MainCanvas.backGraphics.setColor(255, green, blue);
			MainCanvas.backGraphics.drawLine(x, row, x + width - 1, row);

			BigNumber stepCopy = new BigNumber(step);
			BigNumber next = new BigNumber(shade);
			next.add(stepCopy);
			shade = new BigNumber(next);

			// the shade never goes past 128
			if (shade.isAtLeast(new BigNumber(128))) {
				BigNumber cap = new BigNumber(128);
				shade = new BigNumber(cap);
			}

			row++;
			if (BigNumber.stopped) break;
		}

		// The outline is drawn after the rows so it sits on top; drawRect covers width + 1 by
		// height + 1 pixels, which is why the repaint region is one pixel larger in each
		// direction.
		MainCanvas.backGraphics.setColor(0, 0, 0);
		MainCanvas.backGraphics.drawRect(x, y, width, height);
		ScreenUtil.repaintRegion(x, y, width + 1, height + 1);
	}

	// Shows a pop-up list and returns the chosen line (1-based), or 0 when cancelled.
	public static int runListMenu(int start) throws Exception {
		// The stop flag is copied once, so a change to BigNumber.stopped after entry is not seen
		// by this method's loops.
		boolean stopped = BigNumber.stopped;
		int result = 0;
		int index;

		// Clears any key pressed before the menu opened so it is not taken as a choice.
		MainCanvas.lastKeyCode = 0;
		index = 0;
		int selectedIndex = 1;
		int maxLen = 0;

		// menuItems[start] holds the item count as text, and the item strings follow it from start
		// + 1.
		int itemCount = ByteUtil.toInt(PeriodTracker.menuItems[start]);

		int lineIndex = start + 1;
		// Finds the longest item so the box fits it; the scan runs while the index is at most
		// itemCount.
		while (itemCount >= lineIndex) {
			if (PeriodTracker.menuItems[lineIndex].length() > maxLen) {
				maxLen = PeriodTracker.menuItems[lineIndex].length();
			}
			lineIndex++;
			if (stopped) break;
		}

		// Right-aligns the box: with screenWidth 128, charWidth 6 and a 10-character longest item,
		// rightEdge is 64, menuX is 60 and menuWidth is 64, so the right edge lands at 124.
		int rightEdge = PeriodTracker.screenWidth - maxLen * PeriodTracker.charWidth - 4;

		int menuX = rightEdge - 4;
		// The bottom edge, menuY + menuHeight, works out to screenHeight - 7 - lineHeight, so the
		// bottom stays at a fixed height whatever itemCount is.
		int menuY = PeriodTracker.screenHeight - 3 - 4 - PeriodTracker.lineHeight - itemCount * (PeriodTracker.lineHeight + 1) - 2;
		int menuWidth = maxLen * PeriodTracker.charWidth + 4;
		int menuHeight = itemCount * (PeriodTracker.lineHeight + 1) + 2;
		// Saves the pixels the box will cover, plus one for the outline, so they can be drawn back
		// on exit.
		PageView.titleImage = ByteUtil.captureImage(menuX, menuY, menuWidth + 1, menuHeight + 1);

		drawFrame(menuX, menuY, menuWidth, menuHeight);
		MainCanvas.backGraphics.setColor(255, 0, 0);
		// The highlight bar is lineHeight + 2 pixels tall and starts on the first item, matching
		// selectedIndex 1.
		MainCanvas.backGraphics.fillRect(menuX + 1, menuY + 1, menuWidth - 1, PeriodTracker.lineHeight + 1 + 1);

		int drawIndex = start + 1;
		while (itemCount >= drawIndex) {
			int textX = menuX + 2 + 1;
			PageView.drawText(textX, menuY + 2 + (drawIndex - start - 1) * (PeriodTracker.lineHeight + 1), PeriodTracker.menuItems[drawIndex]);
			drawIndex++;
			if (stopped) break;
		}

		PageView.drawOptionPanels(PeriodTracker.cancelLabel, PeriodTracker.selectLabel, 0, 0);

		// key loop
		while (index >= 0) {
			// Reads and clears the key stored by MainCanvas so each press is handled once; the raw
			// code goes both to ScreenUtil.mapKey and through getGameAction.
			int keyCode = MainCanvas.lastKeyCode;
			MainCanvas.lastKeyCode = 0;
			index = keyCode;
			int softKey = ScreenUtil.mapKey(index);

			if (index != 0) {
				int action = index;
				if (action != 0) {
					action = MainCanvas.instance.getGameAction(action);
					if (stopped) {
						action = 0;
					}
				}
				index = action;

				boolean moved = false;

				// 6, 1 and 8 are the MIDP game actions DOWN, UP and FIRE. The selection stops at 1
				// and at itemCount instead of wrapping, and FIRE returns the selection without
				// redrawing the option panels.
				if (index == 6) {
					if (selectedIndex != itemCount) {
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

				// A move repaints the frame over the old bar, so every item has to be redrawn on
				// top of the new bar at row selectedIndex.
				if (moved) {
					drawFrame(menuX, menuY, menuWidth, menuHeight);
					MainCanvas.backGraphics.setColor(255, 0, 0);
					MainCanvas.backGraphics.fillRect(menuX + 1, menuY + 1 + (selectedIndex - 1) * (PeriodTracker.lineHeight + 1), menuWidth - 1, PeriodTracker.lineHeight + 1 + 1);

					int redrawIndex = start + 1;
					while (itemCount >= redrawIndex) {
						int textX = menuX + 2 + 1;
						PageView.drawText(textX, menuY + 2 + (redrawIndex - start - 1)
						* (PeriodTracker.lineHeight + 1), PeriodTracker.menuItems[redrawIndex]);
						redrawIndex++;
						if (stopped) break;
					}

					// Clearing softKey stops a key that moved the selection from also being
					// treated as a soft key below.
					softKey = 0;
				}
			}

			// -6 and star cancel with result 0, while -7 and pound accept selectedIndex; each
			// redraws the option panels with the pressed side flagged before leaving.
			if (softKey == -6) {
				result = 0;
				PageView.drawOptionPanels(PeriodTracker.cancelLabel, PeriodTracker.selectLabel, 1, 0);
				break;
			}

			if (softKey == Canvas.KEY_STAR) {
				result = 0;
				PageView.drawOptionPanels(PeriodTracker.cancelLabel, PeriodTracker.selectLabel, 1, 0);
				break;
			}

			if (softKey == -7) {
				result = selectedIndex;
				PageView.drawOptionPanels(PeriodTracker.cancelLabel, PeriodTracker.selectLabel, 0, 1);
				break;
			}

			if (softKey == Canvas.KEY_POUND) {
				result = selectedIndex;
				PageView.drawOptionPanels(PeriodTracker.cancelLabel, PeriodTracker.selectLabel, 0, 1);
				break;
			}

			if (stopped) break;
		}

		// Drops any key that arrived while the menu was closing.
		int leftoverKey = MainCanvas.lastKeyCode;
		MainCanvas.lastKeyCode = 0;

		// Drawing the saved background back removes the menu from the screen.
		MainCanvas.backGraphics.drawImage(PageView.titleImage, menuX, menuY, Graphics.TOP | Graphics.LEFT);
		ScreenUtil.repaintRegion(menuX, menuY, menuWidth + 1, menuHeight + 1);

		return result;
	}

	public static void showTitleScreen() throws Exception {
		boolean stopped = BigNumber.stopped;

		// A negative cycleCountGauge skips the statistics and falls through to the no-data notice.
		if (PeriodTracker.cycleCountGauge.isAtLeast(new BigNumber(0))) {
			String padding = new String("");
			int paddingWidth = PeriodTracker.screenWidth - 10;
			// For example, screenWidth 128 and charWidth 6 give 19 characters, and the loop below
			// then builds paddingCount - 2 = 17 dots.
			int paddingCount = paddingWidth / PeriodTracker.charWidth;

			PageView.drawGradientBackground();
			// Replaces whatever image the menu stored in titleImage with the resource named by
			// texts[2], centred 5 pixels from the top.
			PageView.titleImage = Image.createImage(texts[2]);
			MainCanvas.backGraphics.drawImage(PageView.titleImage, (PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, Graphics.TOP | Graphics.LEFT);
			ScreenUtil.repaintRegion((PeriodTracker.screenWidth - PageView.titleImage.getWidth()) / 2, 5, PageView.titleImage.getWidth(), PageView.titleImage.getHeight());
			PageView.drawOptionPanels("", PeriodTracker.backLabel, 0, 0);

			int dotIndex = 1;
			while (paddingCount - 2 >= dotIndex) {
				padding = new StringBuffer().append(padding).append('.').toString();
				dotIndex++;
				if (stopped) break;
			}

			MainCanvas.lastKeyCode = 0;
			int answer = 0;
			String statsText;

			// Above 10, one more dot goes before the floored count than in the else branch; apart
			// from that, both branches build the same line.
			if (PeriodTracker.cycleCountGauge.isGreaterThan(new BigNumber(10))) {
				String offsetLine = new StringBuffer().append(PeriodTracker.cycleCountLabel).append(texts[1]).toString();
				BigNumber offset = new BigNumber(PeriodTracker.cycleCountGauge);
				offset.floor();
				String offsetText = new StringBuffer().append(offsetLine).append(padding).append('.').append(offset.toInt()).append(texts[1]).toString();
				statsText = new String(offsetText);
			} else {
				String offsetLine = new StringBuffer().append(PeriodTracker.cycleCountLabel).append(texts[1]).toString();
				BigNumber offset = new BigNumber(PeriodTracker.cycleCountGauge);
				offset.floor();
				String offsetText = new StringBuffer().append(offsetLine).append(padding).append(offset.toInt()).append(texts[1]).toString();
				statsText = new String(offsetText);
			}

			// Each entry appends its label, texts[1], the dot padding and its value followed by
			// texts[1]; the last value gets no trailing texts[1].
			String periodLabel = new StringBuffer().append(PeriodTracker.periodDaysLabel).append(texts[1]).toString();
			String periodText = new StringBuffer().append(statsText).append(periodLabel).append(padding).append(PeriodTracker.periodDays).append(texts[1]).toString();
			statsText = new String(periodText);
			String minCycleLine = new StringBuffer().append(PeriodTracker.minCycleLabel).append(texts[1]).toString();
			String minCycleText = new StringBuffer().append(statsText).append(minCycleLine).append(padding).append(PeriodTracker.minCycleDays).append(texts[1]).toString();
			statsText = new String(minCycleText);

			String maxCycleLine = new StringBuffer().append(PeriodTracker.maxCycleLabel).append(texts[1]).toString();
			String maxCycleText = new StringBuffer().append(statsText).append(maxCycleLine).append(padding).append(PeriodTracker.maxCycleDays).append(texts[1]).toString();
			statsText = new String(maxCycleText);
			String nextDaysLine = new StringBuffer().append(PeriodTracker.nextDaysLabel).append(texts[1]).toString();
			String nextDaysText = new StringBuffer().append(statsText).append(nextDaysLine).append(padding).append(PeriodTracker.nextDays).toString();
			statsText = new String(nextDaysText);

			PageView.runPagedText(5, 32, statsText, 2);

			// Waits until pollKey returns -7 and ignores every other result.
			while (answer != -7) {
				answer = PageView.pollKey("", PeriodTracker.backLabel);
				if (stopped) break;
			}

			// Returns once that key is seen; only when the stop flag was set does control fall
			// through to showNotice.
			if (!stopped) {
				return;
			}
		}

		PageView.showNotice(PeriodTracker.noDataText);
	}

    // Single-character strings get their only character masked.
    static private char[] toMaskedChars(String text) {
	// Strings whose length is not 1 come back unchanged, the empty string included.
	char[] chars = text.toCharArray();
	int length;

	// The loop body runs once, since any length other than 1 returns and length 1 leaves the loop.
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
		// decoded means the previous index is done and the bound is checked next. Starting it
		// false for length 1 processes index 0 before any bound check, and a zero length returns
		// an empty string at once.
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
			// The key cycles with k % 5 through 91, 104, 94, 88 and 87; index 7 gives 7 % 5 = 2
			// and key 94.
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

			// The XOR is applied in place on the array passed in, so the caller's array changes
			// too.
			cArray[k] = (char) (p ^ key);
			k++;
			decoded = true;
		}
	}
}
