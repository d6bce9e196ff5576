/*
 * Talks to the portal server over HTTP. loadConfig copies host, port and credentials from the
 * configuration form. login, listDirectory and retrieveFile each build a form body and send it
 * through postForm, which returns the raw response bytes or null on any failure. Login and
 * directory replies are XML that parseItems tokenizes, turning folder and file text into "di*" or
 * "fi*" prefixed strings and recording a portal page tag as a successful login. The first
 * response's cookie is kept and sent on later requests until loadConfig clears it. Login status
 * and the progress byte count are static, so all instances share them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.StringItem;

import view.GMAe;

/**
 * This class is the communication manager of the application
 * 
 */

public final class PortalClient
{
    private GMAe app;
    private String host = "";
    private String port = "";
    private String password = "";
    private String username = "";
    /**
     * A space and its percent form, applied after encodeValue so that the '%' introduced here is
     * not escaped again.
     */
    private static String spaceText=" ";
    private static String encodedSpace="%20";
    /**
     * Static, so it is set by parseTokens in any instance and read by login through app.portal. It
     * is "success" once a portalpage start tag has been seen, and it is cleared to "" at the start
     * of each login.
     */
    private static String loginStatus="";
    /**
     * Static count of body bytes read by the current postForm. It is reset to 0 before each read
     * loop and polled by the progress timer.
     */
    private static int bytesRead = 0;
    
    
    /**
     * Session cookie, kept as name=value only. It stays null until the first response sets one and
     * is reset by loadConfig.
     */
    public String cookie = null;

    public PortalClient(GMAe app) {
        this.app = app;
    }
    
    
    /**
     * Replaces every occurrence by splicing around the first match and then rescanning from the
     * start. For example, ("a b c", " ", "%20") gives "a%20b c" and then "a%20b%20c".
     */
    public final String replaceAll(String sCadena, String sInicial,String sFinal)
    {
    	while(sCadena.indexOf(sInicial)>=0)
    	{
    		String sNuevaCadena="";
    		String sDerecha="",sIzquierda="";
    		sIzquierda=sCadena.substring(0,sCadena.indexOf(sInicial));
    		sDerecha=sCadena.substring(sCadena.indexOf(sInicial)+sInicial.length(),sCadena.length());
    		sNuevaCadena=new StringBuffer(sIzquierda).append(sFinal).append(sDerecha).toString();
    		sCadena=sNuevaCadena;
    	}
    	return sCadena;
    }
    
    // Escapes the characters that would split or alter a form value: '%', '&', '+' and '='
    public final String encodeValue(String s)
    {
    	StringBuffer sb=new StringBuffer();
    	for (int i=0;i<s.length();i++)
    	{
    		char c=s.charAt(i);
    		// Each escaped character becomes '%' plus its uppercase hex code, so '&' (0x26) gives
    		// "%26" and '=' gives "%3D". Spaces and all other characters pass through unchanged.
    		if (c=='%' || c=='&' || c=='+' || c=='=')
    			sb.append('%').append(Integer.toHexString(c).toUpperCase());
    		else
    			sb.append(c);
    	}
    	return sb.toString();
    }
    
    // Repairs UTF-8 accented characters that were decoded as single bytes
    public final String fixAccents(String s)
    {
    	String sAux=s;    	
    	// Each two-character sequence is swapped for its single letter. The indexOf checks only
    	// skip the replaceAll call when a sequence is absent.
    	if (sAux.indexOf("Ã±")>=0)
    		sAux=replaceAll(sAux,"Ã±","ñ");
    	if (sAux.indexOf("Ã‘")>=0)
    		sAux=replaceAll(sAux,"Ã‘","Ñ");
    	if (sAux.indexOf("Ã¡")>=0)
    		sAux=replaceAll(sAux,"Ã¡","á");
    	if (sAux.indexOf("Ã©")>=0)
    		sAux=replaceAll(sAux,"Ã©","é");
    	if (sAux.indexOf("Ã\u00ad")>=0)
    		sAux=replaceAll(sAux,"Ã\u00ad","í");
    	if (sAux.indexOf("Ã³")>=0)
    		sAux=replaceAll(sAux,"Ã³","ó");
    	if (sAux.indexOf("Ãº")>=0)
    		sAux=replaceAll(sAux,"Ãº","ú");
    	if (sAux.indexOf("Ã?")>=0)
    		sAux=replaceAll(sAux,"Ã?","Á");
    	if (sAux.indexOf("Ã‰")>=0)
    		sAux=replaceAll(sAux,"Ã‰","É");
    	if (sAux.indexOf("Ã“")>=0)
    		sAux=replaceAll(sAux,"Ã“","Ó");
    	if (sAux.indexOf("Ãš")>=0)
    		sAux=replaceAll(sAux,"Ãš","Ú");
    	return sAux;
    }
    
    public final void loadConfig() {
        host = app.configForm.getIp();
        port = app.configForm.getPort();
        password = app.configForm.getPassword();
        username = app.configForm.getLogin();
        cookie = null;
    }

    /**
     * Tokenizes the XML from the string's bytes in the platform default encoding, then copies the
     * collected items into an array. On an IOException it returns a one-element array holding the
     * exception's text instead of throwing.
     */
    private String[] parseItems(String xml) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
            InputStreamReader isr = new InputStreamReader(bais);
            XmlTokenizer parser = new XmlTokenizer(isr);
            Vector items = new Vector();
            parseTokens(parser, items);
            String retorno[] = new String[items.size()];
            System.out.println("items.size()"+items.size());
            items.copyInto(retorno);
            return retorno;
        } catch (IOException ex) {
            ex.printStackTrace();
            return new String[]{ex.toString()};
        }
    }

    /**
     * Walks events until the end of the document, tracking whether the current text lies inside a
     * "d" or "f" element. Folder is checked first, so text inside both is tagged "di*". A
     * portalpage start tag, also matched with a trailing space or " /", marks login success and is
     * never unset here, so later untagged text is added as is. Text outside all three is dropped.
     */
    private void parseTokens(XmlTokenizer parser, Vector items) throws IOException {
        boolean inFolder = false;
        boolean inFile = false;        
        boolean inPortalPage = false;
        int type;
        ParseEvent event;
        // event types: 8 end of document, 64 start tag, 16 end tag, 128 text
        while ((type = (event = parser.read()).type) != 8) {
            switch (type) {
                case 64:
                    String name = event.getText();
                    if (name.equals("d")) {
                        inFolder = true;
                    } else if (name.equals("f")) {
                        inFile = true;                    
                    }
                    else if ((name.equals("portalpage"))||(name.equals("portalpage "))||(name.equals("portalpage /")))
                    	{
                    		inPortalPage=true;
                    		loginStatus="success";
                    		System.out.println("CommManager line153: **********portapage received: "+name);
                    	}
                    break;
                case 16:
                    name = event.getText();
                    if (name.equals("d")) {
                        inFolder = false;
                    } else if (name.equals("f")) {
                        inFile = false;
                    }
                    break;
                case 128:
                    name = event.text;
                    // Accents are repaired before the prefix is added, so the stored items carry
                    // the corrected letters.
                    name = fixAccents(name);
                    if (inFolder) {
                        items.addElement("di*" + name);
                    } else if (inFile) {
                        items.addElement("fi*" + name);
                    }
                    else if (inPortalPage)
                    {
                    	System.out.println("****adds portalpage to items vector");
                    	items.addElement(name);
                    }
                    break;
            }
        }
        
    }

    
    /**
     * Sends event, data and data2 back to back as one form body with no separator added, so data
     * and data2 must begin with '&', as in "event=login" + "&user_name=a" + "&password=b". Only a
     * 200 response is read. Other codes throw an IOException that the catch below turns into a
     * null return, as does any connection or read error.
     */
    public final byte[] postForm(String URL, String event, String data, String data2) throws IOException {
        HttpConnection conn = null;
        byte[] dataReturn = null;
        int length = 0;
        OutputStream out = null;
        InputStream in = null;
        TimerTask task = null;
        Timer timer = null;
        try {
            conn = (HttpConnection) Connector.open(URL);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Connection", "close");
            System.out.println("cookie: " + cookie);
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            out = conn.openOutputStream();
            out.write(event.getBytes());
            out.write(data.getBytes());
            if (data2 != null) {
                out.write(data2.getBytes());
            }
            int responseCode = conn.getResponseCode();
            switch (responseCode) {
                case HttpConnection.HTTP_MOVED_PERM:
                    conn.getHeaderField("location");
                    out.close();
                    // The stream and connection are nulled before throwing so the finally block
                    // does not close them a second time.
                    out = null;
                    conn.close();
                    conn = null;
                    throw new IOException("Error connecting to server: " + responseCode);
                case HttpConnection.HTTP_OK:
                    System.out.println("Server Response: " + HttpConnection.HTTP_OK);
                    break;
                default:
                    out.close();
                    out = null;
                    conn.close();
                    conn = null;
                    throw new IOException("Error connecting to server: " + responseCode);
            }
            in = conn.openInputStream();
            // The cookie is captured only while none is held and is cut at the first ';' to drop
            // its attributes, so "sid=abc; Path=/" becomes "sid=abc".
            if (cookie == null) {
                cookie = conn.getHeaderField("Set-Cookie");
                if (cookie != null) {
                    int semicolon = cookie.indexOf(';');
                    if (semicolon >= 0) {
                        cookie = cookie.substring(0, semicolon);
                    }
                }
                System.out.println("cookie: " + cookie);
            }
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                length = (int)conn.getLength();
                System.out.println("*********conn.getLength(): " + length);
                StringItem item;
                // getLength gives -1 when the server sends no length, and in that case no progress
                // item or timer is created.
                if (length != -1) {
                    item = new StringItem("", null);
                    app.downloadController.downloadForm.append(item);
                    app.showScreen(app.downloadController.downloadForm);
                    final String totalText = Integer.toString(length);
                    final StringItem label = item;
                    // shows the download progress once per second
                    task = new TimerTask() {
                        public final void run() {
                            if (label != null) {
                                // With 512 of 2048 bytes read, the label shows "512Bytes of
                                // 2048Bytes". It reads the static counter that the read loop below
                                // updates.
                                label.setText(new StringBuffer(Integer.toString(PortalClient.getBytesRead())).append("Bytes of ").append(totalText).append("Bytes").toString());
                            }
                        }
                    };
                    timer = new Timer();
                    timer.scheduleAtFixedRate(task, 1000, 1000);
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reset before the loop so this download's display starts from zero. Bytes are
                // read one at a time and counted as they arrive.
                bytesRead = 0;
                int ch;
                while ((ch = in.read()) != -1) {
                    bos.write(ch);
                    bytesRead++;
                }
                bos.close();
                dataReturn = bos.toByteArray();
                if(task!=null)
                	task.cancel();
            }
        } catch (IOException e) {
            e.printStackTrace();
            
            return null;
        } finally {
            // Cancelling the timer here stops progress updates on both success and failure. A
            // failure while closing any stream replaces the result with null.
            if (timer != null)
                timer.cancel();
            try {
                if (out != null) {
                    System.out.println("cerrando salida");
                    out.close();
                }
                if (in != null) {
                    System.out.println("cerrando entrada");
                    in.close();
                }
                if (conn != null) {
                    System.out.println("cerrando connection");
                    conn.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        System.out.println("Data was returned...succesfully!");
        return dataReturn;
    }

    /**
     * Sends event=login with the encoded credentials. It returns null when nothing came back,
     * otherwise "valid" if parsing the reply saw a portalpage tag and "invalid" if not.
     */
    public final String login() throws IOException {
        String result = null;
        String URL = "http://";
        URL = URL + host + ":" + port;
        String event = "event=login";
        String usr_name = "&user_name=" + encodeValue(username);
        String pass = "&password=" + encodeValue(password);
        byte[] data;
        data = postForm(URL, event, usr_name, pass);
        if ((data == null) || (data.length == 0)) {
            System.out.println(">>>> NO DATA");
        } else {
            result = new String(data, 0, data.length);
            System.out.println(">>>>XML login result: " + result);
            // Cleared before parsing so a success from an earlier login cannot carry over.
            // parseItems is called only for this side effect, and its items are discarded.
            loginStatus="";
            parseItems(result);
            // app.portal may be a different instance, but loginStatus is static, so this reads the
            // value just set.
            if ((app.portal.getLoginStatus()).equals("success"))
            	result="valid";
            else
            	result="invalid";
        }
        return result;
    }
    
    public final String getLoginStatus ()
    {
    	return loginStatus;
    }
    
    /**
     * Escapes the path and then turns its spaces into %20. It returns the parsed "di*" and "fi*"
     * entries, or null if the response was empty or the request failed.
     */
    public final String[] listDirectory(String location) throws IOException {
        String[] result = null;
        String URL;
        String event;
        String dir;
        byte[] data;
        location=replaceAll(encodeValue(location),spaceText,encodedSpace);
        URL = "http://";
        URL = URL + host + ":" + port;
        event = "event=get_dir_content";
        dir = "&dir_name=" + location;
        System.out.println(">>>>>URL: " + URL + event + dir);
        data = postForm(URL, event, dir, null);
        if ((data == null) || (data.length == 0)) {
            System.out.println(">>>> NO DATA");
        } else {
            String xml = new String(data, 0, data.length);
            System.out.println("Documento xml" + xml);
            result = parseItems(xml);
        }
        return result;
    }

    public final byte[] retrieveFile(String location) throws IOException {
        byte[] data = null;
        String URL;
        String event;
        String file;
        location=replaceAll(encodeValue(location),spaceText,encodedSpace);
        URL = "http://";
        URL = URL + host + ":" + port;
        event = "event=retrieve_file";
        file = "&file_name=" + location;
        // Session and content type are sent as empty fields, giving a body such as
        // "event=retrieve_file&file_name=docs/a%20b.txt&ses=&content_type=".
        String ses = "&ses=";
        String content_type = "&content_type=";
        file += ses + content_type;
        data = postForm(URL, event, file, null);
        if ((data == null) || (data.length == 0)) {
            System.out.println(">>>> NO DATA");
            return null;
        }
        return data;
    }

    /**
     * Read by the progress timer while postForm is still filling its buffer.
     */
    public static final int getBytesRead()
    {
        	return bytesRead;
    }
}
