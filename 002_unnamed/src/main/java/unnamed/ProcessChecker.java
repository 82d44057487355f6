package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

public class ProcessChecker {
	private static final String[] strings;
	// decodes the string table in two passes, each with its own key and first segment length
	static  { String[] decoded=new String[18];
	          int i=0;
	          String chop="";
	          char c=6;
	          int key=63;
	          boolean lastPass=false;
	          int idx=-1;
	          while(true) { idx++;
	                char[] chop_chars=chop.substring(idx,idx+c).toCharArray();
	                int j=0;
	                do { int mask;
	                     switch( j%7 ) {
	                      case 0: mask=4;  break;
	                      case 1: mask=54; break;
	                      case 2: mask=73; break;
	                      case 3: mask=53; break;
	                      case 4: mask=78; break;
	                      case 5: mask=57; break;
	                      default:mask=79; 
	                      }
	                     chop_chars[j]=(char)(chop_chars[j]^(key^mask));
	                     j++;
	                   } while(j < chop_chars.length);
	                decoded[i++]=new String(chop_chars).intern();
	                if( (idx+=c)<chop.length()) { c=chop.charAt(idx); continue; }
	                if(lastPass) break;
	                lastPass=true;
	                chop="";
	                c=2;
	                key=10;
	                idx=-1;
	            }
	                    strings=decoded;
	                    }
	private ProcessChecker() {
		throw new IllegalStateException(strings[11]); 
	}	

	/**
	 * Obtains the process ID of the current run of the application from the runtime name.
	 * 
	 * @return Current process ID, or 0 if process ID could not be found.
	 */
	public static long getProcessId() {
		String result = ManagementFactory.getRuntimeMXBean().getName();
		if ((null == result) || (result.length() <= 0)) {
			return 0L;
		}
		try { 
			String[] parts = result.split("");
			return Long.parseLong(parts[0]);
		} catch (Exception ex) {
			Log.logger.error(strings[5] + result);
			return 0L;
		}
	}
	
	/**
	 * This method is used to detect whether an executable is running.
	 * 
	 * @param processName - The name of the application
	 * @return - true if detected
	 */
	public static boolean isProcessRunning(String processName) {	

		boolean elevated = Flags4.isElevated();
	    String os = System.getProperty(strings[8]).toLowerCase();
	    String[] command = {strings[1], strings[16], strings[15]};
	    
	    if ( os.indexOf( strings[13] ) >= 0 ) { 
	    	command = new String[] {strings[7], strings[3], strings[6] + processName + ""};
	    } else if ( os.indexOf( strings[12] ) >= 0 ) { 
	    	command = new String[] {strings[14], strings[17], strings[0]};
	    } else if ( os.indexOf( strings[9]  ) >= 0 ) { 
	    	command = new String[] {strings[14], strings[17], strings[0]};
	    } else {
	    	Log.logger.error(strings[2], processName);
	    	return false;
	    }
	    if (!elevated) {
    		Log.logger.error(strings[2], processName);
    		return false;
	    }
		return commandOutputContains(processName, command);
	}
	
	/**
	 * Convenience method which runs a command and checks the output for a specified string
	 * 
	 * @param token - The string to detect in command output lines
	 * @param args - the entire command
	 * @return - true if the token string was found in the output, otherwise return false
	 */
	private static boolean commandOutputContains(String token, String[] args) {
	    Log.logger.debug(strings[4], String.join( " ", args ));
	    ProcessBuilder processBuilder = new ProcessBuilder( args );
	    Process process;
		try {
			process = processBuilder.start();
		} catch (IOException e) {
			Log.logger.error(Log.exceptionText(e));
			return false;
		}
	    // Read output
	    try {
	      BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
	      String line = null;
	      while ((line = br.readLine()) != null) {
	    	  if ( line.contains( " " + token + " ")) {
	    		  return true;
	    	  }
	      }
		} catch (Exception e) {
			Log.logger.warn(strings[10] + String.join(" ", args));
			Log.logger.warn(Log.exceptionText(e));
			return false;
		}
	    return false;
	}
	
	/**
	 * @return number of available processors minus two, but at least one  
	 */
	public static int getThreadCount() {
		int processors = Runtime.getRuntime().availableProcessors();
		return Math.max((processors -2) , 1);
	}
	
}
