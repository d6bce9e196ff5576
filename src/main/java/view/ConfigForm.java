package view;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The settings: the portal's IP and port, the user's login and password, and whether to connect
 * to the portal or work offline with the cached listings.
 */
public class ConfigForm extends Form {

	private TextField ipField = new TextField("IP", "", 64, TextField.ANY);

	private TextField portField = new TextField("Port", "", 5, TextField.NUMERIC);

	private TextField loginField = new TextField("Login", "", 64, TextField.ANY);

	private TextField passwordField = new TextField("Password", "", 64,
			TextField.PASSWORD);

	// Index 0 connects to the portal, index 1 works offline.
	private ChoiceGroup sessionChoice = new ChoiceGroup("Session",
			ChoiceGroup.EXCLUSIVE, new String[] { "Connect", "Offline" }, null);

	public ConfigForm() {
		super("Settings");
		append(ipField);
		append(portField);
		append(loginField);
		append(passwordField);
		append(sessionChoice);
	}

	public String getIp() {
		return ipField.getString();
	}

	public String getPort() {
		return portField.getString();
	}

	public String getLogin() {
		return loginField.getString();
	}

	public String getPassword() {
		return passwordField.getString();
	}

	public boolean isConnectMode() {
		return sessionChoice.getSelectedIndex() == 0;
	}

	public void setSessionMode(boolean connected) {
		sessionChoice.setSelectedIndex(connected ? 0 : 1, true);
	}

	// values: {ip, port, login, password}
	public void fillFields(String[] values) {
		ipField.setString(values[0]);
		portField.setString(values[1]);
		loginField.setString(values[2]);
		passwordField.setString(values[3]);
	}

	public void resetDefaults() {
		fillFields(new String[] { "", "", "", "" });
		setSessionMode(true);
	}
}
