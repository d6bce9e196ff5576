/*
 * Drives the MIDlet's remote file browser: it builds the screens and commands, answers commands
 * from all its screens in one commandAction, and hands slow work to a background thread. A command
 * sets state and pushHistory, then startWorker runs run, which shows a timed progress form and
 * dispatches to downloadFile, refreshFiles or the login path. Directory listings and downloaded
 * files are cached in host.recordStorage, so refreshFiles falls back to the cache when the server
 * gives no listing, and connected then drops to false. A numbered history table plus historyIndex
 * and newestIndex back the list's Back and Forward entries.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import view.GMAe;

/**
 * Listener for folderList, saveToList, overwriteAlert, the main screen, config form, saved-files
 * list, rename form and media canvas, and the Runnable run by its own worker thread.
 */
public final class DownloadController implements CommandListener, Runnable {

	/**
	 * Thread running run; set by startWorker and cleared to null when run finishes.
	 */
	private Thread worker = null;

	// Worker task: 0 = save file, 1 = refresh listing, 2 = authenticate
	private int state = 1;

	/**
	 * Owning MIDlet; gives access to the screens, portal (server calls), recordStorage (local
	 * cache) and the show and alert helpers.
	 */
	private GMAe host;

	private String rootDir = "root";

	/**
	 * Folder listing screen built on rootDir; its currentPath keys every listing, download and
	 * history step.
	 */
	private FileBrowser folderList = new FileBrowser(rootDir, "");

	/**
	 * Reused holder passed to mediaCanvas.playFile; its data and name are overwritten before each
	 * play.
	 */
	private FileRecord pendingFile = new FileRecord("", null);

	/**
	 * Index of the newest path pushed into history. Forward stays enabled while historyIndex <
	 * newestIndex.
	 */
	private int newestIndex = 0;

	/**
	 * Current position in history; 0 is the root entry written by initScreens.
	 */
	private int historyIndex = 0;

	/**
	 * Maps a history index, as a decimal string such as "2", to the path shown at that step.
	 * Static, so every instance shares it.
	 */
	private static Hashtable history = new Hashtable();

	/**
	 * True when the user chose connect mode in the config form; refreshFiles clears it when no
	 * remote listing comes back, which sends later refreshes to the cache only.
	 */
	private boolean connected = false;

	private javax.microedition.lcdui.Form newFolderForm;

	private javax.microedition.lcdui.List saveToList;

	private javax.microedition.lcdui.Alert overwriteAlert;

	/**
	 * Progress screen that run fills with a seconds counter and gauge, and empties again when the
	 * task ends.
	 */
	public Form downloadForm = new Form("Downloading...");

	private javax.microedition.lcdui.List savedFilesList;

	private javax.microedition.lcdui.TextField nameField;

	/**
	 * When true, a successful refresh records currentPath as a new history step; Back, Forward,
	 * reload and login set it false so the index does not move.
	 */
	private boolean pushHistory = true;

	/**
	 * Chooses where Back from the main screen or media canvas goes: true for folderList, false for
	 * savedFilesList.
	 */
	private boolean backToFolders = true;

	private javax.microedition.lcdui.Command okCommand;

	private javax.microedition.lcdui.Command restartCommand;

	private javax.microedition.lcdui.Command startCommand;

	private javax.microedition.lcdui.Command settingsCommand;

	private javax.microedition.lcdui.Command backCommand;

	private javax.microedition.lcdui.Command playCommand;

	private javax.microedition.lcdui.Command pauseCommand;

	private javax.microedition.lcdui.Command stopCommand;

	private javax.microedition.lcdui.Command exitCommand;

	private javax.microedition.lcdui.Command renameCommand;

	private javax.microedition.lcdui.Command deleteCommand;

	private javax.microedition.lcdui.Command supportedTypesCommand;

	private javax.microedition.lcdui.Command savedFilesCommand;

	private javax.microedition.lcdui.Command selectCommand;

	private javax.microedition.lcdui.Command yesCommand;

	private javax.microedition.lcdui.Command noCommand;

	/**
	 * Any exception while building screens is shown as an alert instead of being thrown, so the
	 * controller may exist with some screens or commands not yet set up.
	 */
	public DownloadController(GMAe host) {
		this.host = host;

		try {
			this.initScreens();
		} catch (Exception exc) {
			exc.printStackTrace();
			Alert alert = new Alert("Alert fm1", "" + exc,

			null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			host.showAlert(alert);
		}

	}

	private void initScreens() throws Exception {

		// History slot 0 holds the empty path, the root, so stepping Back to index 0 reloads the
		// top listing.
		history.put(Integer.toString(historyIndex), "");

		newFolderForm = new javax.microedition.lcdui.Form("New Folder");
		saveToList = new javax.microedition.lcdui.List("Save to...?",
				javax.microedition.lcdui.Choice.IMPLICIT);
		saveToList.append("Phone Gallery", null);
		saveToList.append("Saved Files Folder", null);

		overwriteAlert = new Alert("Attention!",
				"This file already exist, do you want overwrite it?", null,
				AlertType.ERROR);
		overwriteAlert.setTimeout(Alert.FOREVER);

		// Name field used by the rename form, capped at 256 characters.
		nameField = new javax.microedition.lcdui.TextField("Name", "", 256,
				TextField.ANY);

		startCommand = new javax.microedition.lcdui.Command("Start",
				javax.microedition.lcdui.Command.OK, 1);

		settingsCommand = new javax.microedition.lcdui.Command("Settings",
				javax.microedition.lcdui.Command.SCREEN, 2);

		renameCommand = new javax.microedition.lcdui.Command("Rename",
				javax.microedition.lcdui.Command.SCREEN, 2);

		deleteCommand = new javax.microedition.lcdui.Command("Delete",
				javax.microedition.lcdui.Command.SCREEN, 2);

		savedFilesCommand = new javax.microedition.lcdui.Command(
				"Saved Files", javax.microedition.lcdui.Command.SCREEN, 2);

		selectCommand = new javax.microedition.lcdui.Command("Select",
				javax.microedition.lcdui.Command.OK, 1);

		supportedTypesCommand = new javax.microedition.lcdui.Command(
				"Supported Content-types",
				javax.microedition.lcdui.Command.SCREEN, 3);

		playCommand = new javax.microedition.lcdui.Command("Play",
				javax.microedition.lcdui.Command.SCREEN, 1);

		pauseCommand = new javax.microedition.lcdui.Command("Pause",
				javax.microedition.lcdui.Command.SCREEN, 2);

		stopCommand = new javax.microedition.lcdui.Command("Stop",
				javax.microedition.lcdui.Command.SCREEN, 1);

		exitCommand = new javax.microedition.lcdui.Command("Exit",
				javax.microedition.lcdui.Command.EXIT, 1);

		savedFilesList = new javax.microedition.lcdui.List("Saved Files",
				javax.microedition.lcdui.Choice.IMPLICIT);

		newFolderForm.append(nameField);

		backCommand = new javax.microedition.lcdui.Command("Back",
				javax.microedition.lcdui.Command.BACK, 1);

		// Start is the main screen's entry command; commandAction swaps it for Back once pressed.
		host.mainScreen.addCommand(startCommand);

		okCommand = new javax.microedition.lcdui.Command("OK",
				javax.microedition.lcdui.Command.SCREEN, 1);

		restartCommand = new javax.microedition.lcdui.Command("Restart Config",
				javax.microedition.lcdui.Command.SCREEN, 1);

		new javax.microedition.lcdui.Command("To Application Memory",
				javax.microedition.lcdui.Command.SCREEN, 1);
		new javax.microedition.lcdui.Command("To Phone Memory",
				javax.microedition.lcdui.Command.SCREEN, 2);

		yesCommand = new javax.microedition.lcdui.Command("Yes",
				javax.microedition.lcdui.Command.OK, 1);

		noCommand = new javax.microedition.lcdui.Command("No",
				javax.microedition.lcdui.Command.BACK, 1);

		overwriteAlert.addCommand(yesCommand);
		overwriteAlert.addCommand(noCommand);

		newFolderForm.addCommand(okCommand);
		newFolderForm.addCommand(backCommand);

		savedFilesList.addCommand(renameCommand);
		savedFilesList.addCommand(deleteCommand);
		savedFilesList.addCommand(backCommand);
		savedFilesList.addCommand(selectCommand);

		host.mediaCanvas.addCommand(backCommand);
		host.mediaCanvas.addCommand(pauseCommand);
		host.configForm.addCommand(okCommand);
		host.configForm.addCommand(restartCommand);
		host.configForm.setCommandListener(this);
		folderList.addCommand(savedFilesCommand);
		folderList.addCommand(selectCommand);
		folderList.addCommand(settingsCommand);
		folderList.addCommand(supportedTypesCommand);
		folderList.addCommand(exitCommand);

		saveToList.addCommand(selectCommand);
		saveToList.setCommandListener(this);

		// Every screen reports to this controller, so commandAction tells them apart by the
		// Displayable it receives.
		folderList.setCommandListener(this);
		newFolderForm.setCommandListener(this);
		host.mainScreen.setCommandListener(this);
		savedFilesList.setCommandListener(this);
		host.mediaCanvas.setCommandListener(this);
		overwriteAlert.setCommandListener(this);

		// Fills savedFilesList from stored file names; savedFilesList and folderList must already
		// exist because names are appended with folderList's file icon.
		this.loadSavedFiles();
	}

	/**
	 * Runs on the worker thread. It first shows downloadForm, then performs the task chosen by
	 * state, and tears the progress display down once the task returns.
	 */
	public final void run() {
		downloadForm.deleteAll();
		StringItem text = new StringItem("", null);
		downloadForm.append(text);
		// Non-interactive gauge running from 0 to 10.
		Gauge indicator = new Gauge(null, false, 10, 0);
		downloadForm.append(indicator);
		this.host.showScreen(downloadForm);

		TimerTask time = new TimerTask() {

			private StringItem itemText = null;

			private Gauge progressGauge = null;

			private int elapsedSeconds = 0;

			private int maxValue = 0;

			{
				itemText = text;
				progressGauge = indicator;
				maxValue = indicator.getMaxValue();
			}

			public final void run() {
				// Each tick adds one second and the gauge wraps by modulo, e.g. at 23 seconds the
				// text reads 23s and the gauge shows 3 of 10.
				itemText.setText(Integer.toString(++elapsedSeconds)
						+ "s");
				progressGauge.setValue(elapsedSeconds % maxValue);
			}

		};

		Timer progress = new Timer();
		// First tick one second after start, then every second.
		progress.scheduleAtFixedRate(time, 1000, 1000);

		// state 0 saves the selected file, 1 reloads the current folder, 2 handles login after the
		// config form's OK.
		if (this.state == 0) {
			this.downloadFile();
		} else if (this.state == 1) {
			this.refreshFiles();
		} else if (this.state == 2) {
			// Online: a session the server accepts refreshes from the server. If the server does
			// not accept it but local credentials match, the controller drops to offline mode and
			// refreshes from the cache.
			if (this.connected) {
				if (this.verifySession()) {
					this.pushHistory = false;
					this.refreshFiles();
				} else {
					if (this.authenticate()) {
						this.connected = false;
						host.configForm.setSessionMode(false);
						this.pushHistory = false;
						this.refreshFiles();
					}
				}
			} else if (!this.connected) {
				// Offline: only local credentials are checked before showing the cached listing.
				if (this.authenticate()) {
					this.pushHistory = false;
					this.refreshFiles();
				}
			}
		}

		// Stop the elapsed-time ticker and its thread
		progress.cancel();
		// Clearing the form and worker after cancel leaves the next startWorker to rebuild both.
		downloadForm.deleteAll();
		this.worker = null;
		System.out.println("salio del run");
	}

	/**
	 * Starts a new thread per request; the task depends on state and pushHistory being set just
	 * before this call.
	 */
	public final void startWorker() {
		this.worker = new Thread(this);
		this.worker.start();
	}

	/**
	 * Checks the form's login and password with recordStorage.checkLogin, with no network call. On
	 * a mismatch it shows an alert that returns to the config form and reports false.
	 * verifySession stores credentials through saveUser after a valid server reply.
	 */
	public final boolean authenticate() {
		if (host.recordStorage.checkLogin(host.configForm.getLogin(),
				host.configForm.getPassword())) {
			System.out.println("Authenticated locally");
			return true;
		} else {
			Alert alert = new Alert("Error", "User Not Found!", null,
					AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			host.showAlert(alert, host.configForm);
			return false;
		}
	}

	/**
	 * Fetches the selected file, stores it in recordStorage under its bare name, and plays it.
	 * Each failure ends in an alert over folderList rather than an exception.
	 */
	public final void downloadFile() {
		byte[] fileContent = null;
		// Remote path with a trailing backslash, e.g. currentPath "docs\" and selection "x.wav"
		// give "docs\x.wav\".
		String newPath = folderList.currentPath + folderList.getSelectedName()
				+ "\\";

		try {
			// A null reply from retrieveFile is treated as no server connection.
			if ((fileContent = host.portal.retrieveFile(newPath)) != null) {

				byte[] localCachedData = host.recordStorage
						.loadFile(folderList.getSelectedName());

				// Any earlier copy is removed before saving, and saved back when the new one cannot
				// be. The list gets a new entry only when there was no earlier copy, so a name is
				// never listed twice.
				if (localCachedData != null) {
					host.recordStorage.deleteFile(folderList.getSelectedName());
				}
				boolean successNew = host.recordStorage.saveFile(folderList
						.getSelectedName(), fileContent);

				if (successNew) {
					if (localCachedData == null) {
						savedFilesList.append(folderList.getSelectedName(),
								folderList.fileIcon);
					}
					// Playback follows only a successful save, using the downloaded bytes.
					this.pendingFile.data = fileContent;
					this.pendingFile.name = folderList.getSelectedName();
					host.mediaCanvas.playFile(pendingFile);
				} else {
					if (localCachedData != null)
						host.recordStorage.saveFile(folderList.getSelectedName(), localCachedData);
					Alert alert = new Alert("Error",
							"Memory is full. You must delete some saved files!",
							null, AlertType.WARNING);
					alert.setTimeout(Alert.FOREVER);
					host.showAlert(alert, folderList);

				}
			} else {
				Alert alert = new Alert("Error",
						"There is no connection to the server and the file cannot be downloaded.",
						null, AlertType.WARNING);
				alert.setTimeout(Alert.FOREVER);
				host.showAlert(alert, folderList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Alert alert = new Alert("Error", "The file cannot be downloaded.",
					null, AlertType.WARNING);
			alert.setTimeout(Alert.FOREVER);
			host.showAlert(alert, folderList);
		}
		return;
	}

	/**
	 * Lists currentPath, preferring the server and falling back to the cached listing. A remote
	 * listing replaces the cache after stale cached entries are removed; with no remote listing,
	 * connected is cleared and session mode turned off.
	 */
	public final void refreshFiles() {

		boolean refreshSuccess = false;

		try {

			String[] content = null;
			String[] localCachedContent = host.recordStorage
					.loadDirectory(folderList.currentPath);

			// Offline, content stays null so the cache branch below is used.
			if (this.connected) {
				content = host.portal.listDirectory(this.folderList.currentPath);
			}

			if (content != null) {

				if (localCachedContent == null) {
					host.recordStorage.saveDirectory(
							this.folderList.currentPath, content);
				} else {
					// Removes cached entries the server no longer lists before the listing is
					// overwritten.
					deleteStaleFiles(localCachedContent, content);
					host.recordStorage.saveDirectory(
							this.folderList.currentPath, content);
				}
				this.folderList.showEntries(content);
				refreshSuccess = true;
			} else {
				if (localCachedContent != null) {
					connected = false;
					host.configForm.setSessionMode(false);
					this.folderList.showEntries(localCachedContent);
					refreshSuccess = true;
				} else {
					// Neither server nor cache: nothing is shown and refreshSuccess stays false.
					connected = false;
					host.configForm.setSessionMode(false);
				}
			}

		} catch (Exception exc) {
			// A failure here leaves refreshSuccess false, so the history step below restores the
			// previous path.
			exc.printStackTrace();
		}

		// Record the new path in the navigation history, or restore the last one
		if (this.pushHistory) {
			// Example: at index 1, entering a folder moves to 2, sets newestIndex to 2 and stores
			// the path under "2", putting any later steps out of Forward's reach.
			if (refreshSuccess) {
				this.historyIndex++;
				// The path just entered is the newest one, so Forward is off.
				this.newestIndex = this.historyIndex;
				folderList.setForwardEnabled(false);
			
				history.put(Integer.toString(this.historyIndex),
						this.folderList.currentPath);

				host.showScreen(folderList);
			} else {
				// On failure currentPath is put back to the path stored at the current index, so
				// the list's path matches the history.
				String goBack = (String) history.get(Integer
						.toString(this.historyIndex));
				this.folderList.setPath(goBack);
			}
		}
		// Offline, each refresh ends with this warning over folderList, even when cached entries
		// were shown.
		if (!this.connected) {
			Alert alert = new Alert("Alert",
					"You are no connected verify your configuration.", null,
					AlertType.WARNING);
			alert.setTimeout(Alert.FOREVER);
			host.showAlert(alert, folderList);
			return;
		}

		host.showScreen(folderList);

	}

	/**
	 * Asks the server to log in; only the exact reply "valid" counts, and then the form's login
	 * and password are stored through saveUser. Null, any other reply or an IOException returns
	 * false.
	 */
	public final boolean verifySession() {
		String authResponse = null;

		try {
			authResponse = host.portal.login();

			System.out.println("****Response: " + authResponse);

			if (authResponse == null) {
				return false;
			} else if (authResponse.equals("valid")) {
				System.out.println("****authResponse Was success: "
						+ authResponse);
				host.recordStorage.saveUser(host.configForm.getLogin(),
						host.configForm.getPassword());
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();

		}
		return false;

	}

	/**
	 * Example: local {a, b} and remote {b} deletes the stored entry currentPath +
	 * "\a". This always returns true.
	 */
	public final boolean deleteStaleFiles(String[] localList, String[] remoteList) {
		// For each local name, stale starts true and is cleared by the first equal remote name.
		boolean stale = false;

		// Cost is local length times remote length; an empty local list deletes nothing.
		for (int i = 0; i < localList.length; i++) {
			stale = true;
			for (int j = 0; j < remoteList.length; j++) {
				if (remoteList[j].equals(localList[i])) {
					stale = false;
					break;
				}
			}
			if (stale)
				host.recordStorage
						.deleteCachedEntry(folderList.currentPath + "\\"
								+ localList[i]);
		}
		return true;
	}

	/**
	 * Appends each stored file name to savedFilesList; with no names returned the list stays
	 * unchanged, and a failure is shown in an alert.
	 */
	public final void loadSavedFiles() {

		String[] files = null;
		try {
			if ((files = host.recordStorage.listFileNames()) != null) {
				for (int j = 0; j < files.length; j++) {
					savedFilesList.append(files[j], folderList.fileIcon);
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			Alert alert = new Alert("Alert fm5", "" + exc,

			null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			host.showAlert(alert);
		}
	}

	/**
	 * Builds a retrieve_file URL for the server at ip and port and asks the platform to open it.
	 * The session id is the part of the portal cookie after its first =, e.g. "sid=ab12" gives
	 * "ab12"; a cookie without = is used whole because indexOf returns -1.
	 */
	public final void openRemoteFile(String filePath, String ip, String port) {
		String remoteFileURL = null;
		String mime = host.mediaCanvas.getMimeType(folderList.getSelectedName());

		String ses = host.portal.cookie.substring(host.portal.cookie.indexOf("=") + 1);

		// The file path goes into the query string with its reserved characters escaped, the MIME
		// type as it is. The URL is handed to the platform, which may open it outside this MIDlet.
		remoteFileURL = "http://" + ip
				+ ":"
				+ port
				+ "/?event=retrieve_file"
				+ "&file_name="
				+ host.portal.encodeValue(filePath)
				+ "&content_type="
				+ mime
				+ "&ses=" + ses;

		// The session id is kept out of the log
		System.out.println(">>>Request made..."
				+ remoteFileURL.substring(0, remoteFileURL.indexOf("&ses=")));
		// Only the length of the session id is logged.
		System.out.println(">>>ses length:" + ses.length());
		try {

			host.platformRequest(remoteFileURL);

		} catch (ConnectionNotFoundException conError) {

			conError.printStackTrace();
			// A ConnectionNotFoundException means the platform cannot handle the URL; a 3.5 second
			// alert reports it.
			Alert alert = new Alert("This Device doesn't support this format!");
			alert.setTimeout(3500);
			host.showAlert(alert);
		}

	}

	/**
	 * Adds Stop to the main screen; the main screen's Back removes it again.
	 */
	public final void showStopCommand() {
		host.mainScreen.addCommand(stopCommand);
	}

	/**
	 * Dispatches by the screen the command came from, then by command identity. Downloads and
	 * listings are handed to the worker by setting state and pushHistory and calling startWorker.
	 */
	public final void commandAction(Command comm, Displayable disp) {

		if (disp == folderList) {
			if (comm == FileBrowser.SELECT_COMMAND
					|| comm == selectCommand) {

				int itemSelected = folderList.getSelectedIndex();
				System.out.println("selectedindex" + itemSelected);

				// The home and up rows act only away from the root, where currentPath is empty.
				if (folderList.homeIcon.equals(folderList.getImage(itemSelected))
						&& !folderList.currentPath.equals("")) {

					folderList.resetToRoot();
					this.state = 1;
					this.pushHistory = true;
					this.startWorker();

				} else if (folderList.upIcon.equals(folderList
						.getImage(itemSelected))
						&& !folderList.currentPath.equals("")) {
					folderList.goUp();

					this.state = 1;
					this.pushHistory = true;
					this.startWorker();

				} else if (folderList.backIcon.equals(folderList
						.getImage(itemSelected))) {

					// Steps back before reading history. Reaching index 0 disables Back, and
					// falling behind newestIndex enables Forward.
					this.historyIndex--;
					String goBack = (String) history.get(Integer
							.toString(this.historyIndex));
					this.folderList.setPath(goBack);

					// pushHistory false keeps the refresh from adding a step, so Forward entries
					// stay reachable.
					this.state = 1;
					this.pushHistory = false;
					this.startWorker();

					if (this.historyIndex == 0) {
						folderList.setBackEnabled(false);
					}
					if (this.historyIndex < this.newestIndex) {
						folderList.setForwardEnabled(true);
					}
					host.showScreen(folderList);

				} else if (folderList.forwardIcon.equals(folderList
						.getImage(itemSelected))) {

					// Example: at index 1 with newestIndex 3, Forward loads the path under "2" and
					// keeps Forward enabled; reaching 3 turns it off.
					this.historyIndex++;
					String goForward = (String) history.get(Integer
							.toString(this.historyIndex));
					this.folderList.setPath(goForward);

					this.state = 1;
					this.pushHistory = false;
					this.startWorker();
					if (this.historyIndex == this.newestIndex) {
						folderList.setForwardEnabled(false);
					}
					// Leaving index 0 re-enables Back.
					if (this.historyIndex == 1) {
						folderList.setBackEnabled(true);
					}
					host.showScreen(folderList);

				} else if (folderList.reloadIcon.equals(folderList
						.getImage(itemSelected)) && this.connected) {

					// Reload is accepted only while connected; it refreshes the same path without
					// a new history step.
					this.state = 1;
					this.pushHistory = false;
					this.startWorker();

				} else if (folderList.folderIcon.equals(folderList
						.getImage(itemSelected))) {

					// Entering a folder adds a history step once the refresh succeeds; Back
					// becomes usable when leaving the root entry.
					folderList.enterSelected();
					if (this.historyIndex == 0) {
						folderList.setBackEnabled(true);
					}
					this.state = 1;
					this.pushHistory = true;
					this.startWorker();

				} else if (folderList.fileIcon.equals(folderList
						.getImage(itemSelected))) {

					String filePath = this.folderList.currentPath
							+ this.folderList.getSelectedName();
					boolean isSupported = false;
					// Formats the media canvas can play go to saveToList; others are opened by the
					// platform through openRemoteFile.
					isSupported = host.mediaCanvas.isSupportedFormat(folderList
							.getSelectedName());
					if (isSupported) {
						host.showScreen(saveToList);
					} else
					{
						openRemoteFile(filePath, host.configForm.getIp(), host.configForm
								.getPort());
						host.showScreen(host.mainScreen);

					}

				}
			} else if (comm == savedFilesCommand) {
				// Later Back from the main screen or media canvas returns to the saved-files list.
				backToFolders = false;
				host.showScreen(savedFilesList);

			} else if (comm == settingsCommand) {
				backToFolders = true;

				// Back is added to the config form here so it can return to folderList.
				host.configForm.addCommand(backCommand);
				host.showScreen(host.configForm);
			} else if (comm == supportedTypesCommand) {
				Alert alert = new Alert("Supported Content-Types",
						host.mediaCanvas.getSupportedTypes(), null, AlertType.WARNING);
				alert.setTimeout(Alert.FOREVER);
				host.showAlert(alert, folderList);
			} else if (comm == exitCommand) {
				host.destroyApp(true);
			}

		} else if (disp == saveToList) {
			if (comm == javax.microedition.lcdui.List.SELECT_COMMAND
					|| comm == selectCommand) {
				if (saveToList.getSelectedIndex() != -1) {
					int filePosition = saveToList.getSelectedIndex();
					// Row 0 (Phone Gallery) opens the file through the platform; row 1 (Saved
					// Files Folder) stores it, asking first when a copy with that name exists.
					if (filePosition == 0) {
						openRemoteFile(this.folderList.currentPath
								+ this.folderList.getSelectedName(), host.configForm
										.getIp(), host.configForm.getPort());
						host.showScreen(host.mainScreen);

					} else if (filePosition == 1) {

						byte[] localCachedData = host.recordStorage
								.loadFile(folderList.getSelectedName());
						if (localCachedData != null) {

							host.showAlert(overwriteAlert);

						} else {
							this.state = 0;
							this.startWorker();
						}
					}
				}
			}

		} else if (disp == overwriteAlert) {
			// Yes downloads and overwrites; No plays the copy already stored.
			if (comm == yesCommand) {
				this.state = 0;
				this.startWorker();

			} else if (comm == noCommand) {

				byte[] localCachedData = host.recordStorage
						.loadFile(folderList.getSelectedName());
				System.out.println(">>> Data got from local memory...");
				this.pendingFile.data = localCachedData;
				this.pendingFile.name = folderList.getSelectedName();
				host.mediaCanvas.playFile(pendingFile);
			}
		} else if (disp == host.mainScreen) {

			if (comm == startCommand) {
				String[] configSet = null;
				// Stored settings, when present, prefill the config form; Start is then swapped
				// for Back.
				if ((configSet = host.recordStorage.loadConfig()) != null) {
					host.configForm.fillFields(configSet);
				}
				host.mainScreen.removeCommand(startCommand);
				host.mainScreen.addCommand(backCommand);
				host.showScreen(host.configForm);

			} else if (comm == backCommand) {
				host.mainScreen.removeCommand(stopCommand);

				if (this.backToFolders) {
					host.showScreen(folderList);
				} else {
					host.showScreen(savedFilesList);
				}
			} else if (comm == stopCommand) {
				host.mediaCanvas.stopFile();
			}
		} else if (disp == host.configForm) {

			if (comm == okCommand) {
				// Saves the entered settings and reloads them into the portal before the login
				// task uses them.
				host.recordStorage.saveConfig(host.configForm.getIp(),
						host.configForm.getPort(), host.configForm.getLogin(),
						host.configForm.getPassword());

				host.portal.loadConfig();

				if (host.configForm.isConnectMode()) {
					this.connected = true;
					host.configForm.setSessionMode(true);

				} else {
					this.connected = false;
					host.configForm.setSessionMode(false);

				}
				// state 2 runs the login path in run; pushHistory false keeps the listing from
				// adding a history step.
				this.pushHistory = false;
				this.state = 2;
				this.startWorker();

			} else if (comm == restartCommand) {
				host.configForm.resetDefaults();

			} else if (comm == backCommand) {

				host.showScreen(folderList);

			}
		} else if (disp == savedFilesList) {

			if (comm == javax.microedition.lcdui.List.SELECT_COMMAND
					|| comm == selectCommand) {
				if (savedFilesList.getSelectedIndex() != -1) {
					int filePosition = savedFilesList.getSelectedIndex();
					// Entries are looked up in recordStorage by the text shown in the list, so the
					// two must stay in step.
					String fileToPlay = savedFilesList.getString(filePosition);
					byte[] localCachedData = host.recordStorage
							.loadFile(fileToPlay);

					this.pendingFile.data = localCachedData;
					this.pendingFile.name = fileToPlay;
					host.mediaCanvas.playFile(pendingFile);

				}
			} else if (comm == renameCommand) {
				if (savedFilesList.getSelectedIndex() != -1) {
					int filePosition = savedFilesList.getSelectedIndex();
					String fileToRename = savedFilesList.getString(filePosition);

					// The rename reuses the New Folder form, prefilled with the current name; the
					// selection in savedFilesList marks which file the OK handler renames.
					nameField.setString(fileToRename);

					host.showScreen(newFolderForm);

				}

			} else if (comm == deleteCommand) {
				if (savedFilesList.getSelectedIndex() != -1) {
					int filePosition = savedFilesList.getSelectedIndex();
					String fileToDelete = savedFilesList.getString(filePosition);
					host.recordStorage.deleteFile(fileToDelete);

					// Record and list entry are removed together, keeping list positions and
					// stored names matched.
					savedFilesList.delete(filePosition);

				}
			} else if (comm == backCommand) {
				this.backToFolders = true;
				host.showScreen(folderList);

			}

		} else if (disp == newFolderForm) {

			if (comm == okCommand) {

				// An empty name is ignored and the form stays open.
				if (!nameField.getString().equals("")) {

					// A rename reads the data under the old name, deletes that record and its list
					// entry, then saves the data under the new name, or puts both back when that
					// fails.
					int filePosition = savedFilesList.getSelectedIndex();
					String fileToRename = savedFilesList.getString(filePosition);
					byte[] localCachedData = host.recordStorage
							.loadFile(fileToRename);
					host.recordStorage.deleteFile(fileToRename);

					savedFilesList.delete(filePosition);

					String nameToSave = nameField.getString();

					boolean successNew = host.recordStorage.saveFile(nameToSave,
							localCachedData);

					if (successNew) {
						host.showScreen(savedFilesList);
						System.out.println("guardando data remota en cache");
						// The new name is appended at the end of the list, not at the old
						// position.
						savedFilesList.append(nameToSave, folderList.fileIcon);
					} else {
						host.recordStorage.saveFile(fileToRename, localCachedData);
						// On failure the old name goes back at its former position.
						savedFilesList.insert(filePosition, fileToRename, folderList.fileIcon);
						Alert alert = new Alert("Error",
								"The memory is full you have to delete somes saved files.",
								null, AlertType.WARNING);
						alert.setTimeout(Alert.FOREVER);
						host.showAlert(alert, savedFilesList);

					}

				}
			} else if (comm == backCommand) {

				host.showScreen(savedFilesList);
			}
		}

		// Media canvas commands: Back returns to the list chosen by backToFolders and releases the
		// player; Pause and Play swap with each other on the canvas.
		if (disp == host.mediaCanvas) {
			boolean missingVideo = host.mediaCanvas.isVideoMissing();
			System.out.println("<<<<<<<<<<<<<<<<<<<vidc" + missingVideo);
			if (comm == backCommand) {
				if (backToFolders) {
					host.showScreen(folderList);
				} else {
					host.showScreen(savedFilesList);
				}
				host.mediaCanvas.releasePlayer();
			} else if (comm == pauseCommand) {

				host.mediaCanvas.removeCommand(pauseCommand);
				host.mediaCanvas.addCommand(playCommand);
				host.mediaCanvas.stopPlayback();
			} else if (comm == playCommand) {

				host.mediaCanvas.removeCommand(playCommand);
				host.mediaCanvas.addCommand(pauseCommand);
				host.mediaCanvas.startPlayback();

			}

		}

	}
}
