package Build390;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The promptThreadClass is a thread
 * that is used to show a prompt and
 * read a line of input from the user.
 * When it's done collecting input, the input can
 * be fetched with the getResponse
 * method.
 */
class promptThreadClass extends Thread {
    String responseReceived=null;
    String promptToUse=null;
    promptThreadClass(String tempPrompt){
        promptToUse=tempPrompt;
    }
    // Threads run under run.
    public void run(){
        // Reading blocks this thread until a line is entered, so the caller waits on the thread
        // before calling getResponse.
        try{
            // Echo a prompt to the user.
            System.out.println(promptToUse);
            // Setup an eraser thread while the user types.
            eraseThreadClass eraser=new eraseThreadClass();
            // Set the eraser thread into operation.
            eraser.start();
            // Read the user's input from standard input.
	    BufferedReader buff=new BufferedReader(new InputStreamReader(System.in));
            // Get the response that may or may not have been typed in.
            responseReceived=buff.readLine();
            // Make the eraser thread stop running.
            eraser.stopRunning();
            // End of input (null) or an empty line ends the whole application with status 3, not
            // just this thread.
            if((responseReceived==null) ||
             (responseReceived.length()==0)){
		// Exit the application if no input is received.
                MBClient.exitApplication(3);
            }
        }
        catch(IOException ioe){
            // After an IOException the response stays null and the application is not ended.
            ioe.printStackTrace();
        }
    }

    // This method is used to fetch the response
    // which might be null.
    public String getResponse(){
        return responseReceived;
    }
}
