package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * BugReportBrowser contains helper routines for launching the default web browser 
 * with a new bug report ready to submit.
 */
public class BugReportBrowser {
    private static final String[] strings;
	public final static String baseUrl;
	
	private static String cachedText;
	private static String pendingTitle;
	private static BuildChannel status;
	
	// decodes the string table in two passes, each with its own key and first segment length
	static { String[] decoded=new String[25];
	         int i=0;
	         String chop="";
	         char c=3;
	         int key=28;
	         boolean lastPass=false;
	         int idx=-1;
	         while(true) { idx++;
	               char[] chop_chars=chop.substring(idx,idx+c).toCharArray();
	               int j=0;
	               do { int mask;
	                    switch( j%7 ) {
	                    case 0: mask=76; break;
	                    case 1: mask=26; break;
	                    case 2: mask=13; break;
	                    case 3: mask=51; break;
	                    case 4: mask=87; break;
	                    case 5: mask=73; break;
	                    default: mask=12;
	                    }
	                    chop_chars[j]=(char)(chop_chars[j]^(key^mask));
	                    j++;
	                  } while(j < chop_chars.length);
	               decoded[i++]=new String(chop_chars).intern();
	               if( (idx+=c)<chop.length()) { c=chop.charAt(idx); continue; }
	               if(lastPass) break;
	               lastPass=true;
	               chop="";
	               c=15;
	               key=85;
	               idx=-1;
	           }
	            strings=decoded;
	            baseUrl=strings[20];
	            cachedText="";
	            pendingTitle="";
	            status=BuildChannel.UNDEFINED;
	         }
	/**
	 * @return - the current build channel
	 */
	public static BuildChannel getStatus() { return status; }
	
	public PropertyMap collector;
	private AppEnvironment context = null;

	/**
	 * @param app - the application environment
	 */
	public BugReportBrowser (AppEnvironment app) {
		context = app;
		collector = new PropertyMap();
	}
	
	/**
	 * @param c - Configuration settings, application context
	 * @return true if ready to submit a report.
	 */
    public static boolean isReady(AppConfig c) {
    	boolean status = false;
    	if (null == c) {
    		return status;
    	}
    	if (c.isConfigured()) {
    		status = true;
        } else if (null != Context2.lookup(c, false)) {
        	status = true;
		}
    	return status;
    }

	/**
	 * Builds a bug report from the project folder and environment details
	 * and opens it in the default browser.
	 *
	 * @return true if the report was handed to the browser without error
	 */
	private boolean submitReport() {
    	ProjectFolder cf = App.getInstance().getService(ProjectFolder.class);
    	String projectId = cf.getProjectId();
    	BuildChannel deploy = status;
    	String subject = strings[24];
    	try {
		    // ------------------------------------------------
		    // define body of the bug report
		    String body = "";
			body += strings[4] + cf.getName() + strings[9] +"\n";
			body += strings[8] + VersionInfo2.getVersion() + strings[14] + VersionInfo2.getBuild() + "\n";
			body += "\n";
			body += strings[19];
		    body += strings[21] + cf.getLocation() + "\n";
		    body += strings[15] + cf.getSummary(true) + "\n";
		    body += strings[23] + cf.getCreatedDate() + "\n";
		    body += strings[6] + cf.getModifiedDate() + "\n";
		    body += strings[16] + cf.getOwner() + "\n";    
		    body += strings[3] + cf.getType() + "\n";
		    body += strings[22] + cf.getName() + strings[13] + cf.getVersion() + "\n";
		    body += strings[7] + cf.getEdition() + strings[10] + cf.getExpiryDate() + "\n";
		    body += strings[1] +  context.getName() + "\n";
		    body += strings[17] +  deploy.getLabel() + "\n"; 
		    body += strings[12];
		    body += "\n";
		    body += strings[2];
		    body += "\n";
			// ------------------------------------------------
	    	openUrl(projectId, subject, body);
	    	// ------------------------------------------------
		    return true;

		    } catch (Exception e) {
		    Log.logger.error(strings[18] + e.getMessage());
			return false;
		    }
	}
	
	/**
	 * Opens the bug report in the default browser, if the platform supports browsing.
     * 
     * @param projectId - folder where the bug report will be filed.
     * @param subject - The issue title
     * @param body - The full content of the bug report.
     * @return true if operation succeeded
     */
    public static boolean openUrl(String projectId, String subject, String body) throws IOException, URISyntaxException {    	
    	// ------------------------------------------------
    	String urlEncoded = urlEncode(subject);
    	String bodyEncoded = urlEncode(body);
    	String url = String.format(strings[11], projectId, urlEncoded, bodyEncoded);

        Desktop  desktop = null;
    	if(Desktop.isDesktopSupported()) {
        	desktop = Desktop.getDesktop();
    	}
    	
    	if (null == desktop) {
    		return false;
    	}

        if (desktop.isSupported(Desktop.Action.BROWSE)) {
            java.awt.Desktop.getDesktop().browse(new URI(url));
            return true;
        }
        return false;

    }
    
    /**
     * Takes body for bug report and translates into a URL-friendly format
     * 
     * @param src - String containing report body
     * @return - contents of source string URL-encoded
     */
    private static final String urlEncode(String src) {
    	try {
			String encoded = URLEncoder.encode(src, strings[5]);
			return encoded.replace("", strings[0]);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
    }

}
