/*
 * Polls a file named "command" in the app's external files directory on a background thread and,
 * whenever the file's modification time changes, reads it, parses it into a command name and
 * argument text, and dispatches it. startDebugServer must run before any command is executed,
 * because it stores the Launcher that executeCommand uses to post work to the UI thread.
 * stopServer clears the shared volatile loop flag, waits for the thread to finish and discards it,
 * so a later start builds a fresh thread. Three names are acted on: toast shows the arguments,
 * execjs runs them as JavaScript in the front WebView, and listfiles logs the asset names under
 * "animation"; any other name is ignored.
 */
package com.dornetia.mojodroid.debug;

import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.dornetia.mojodroid.sg.Launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DebugServer {
    /**
     * Null until startDebugServer creates the polling thread; stopServer sets it back to null.
     */
    private Thread readThread = null;
    /**
     * Volatile so the polling thread sees the false written by stopServer on another thread.
     */
    volatile boolean loop = true;
    public static final DebugServer instance = new DebugServer(); 
    private DebugServer(){}
    /**
     * Set by startDebugServer; executeCommand dereferences it, so it must be set before any
     * command runs.
     */
    Launcher launcher;
    
    /**
     * Holds the first whitespace-free token as cmdName and everything after the first space as
     * args.
     */
    public static class Command{
        public String cmdName;
        public String args;
    }
    public void executeCommand(final Command command){
        
        
        // An empty command file parses to an empty name, which ends here without doing anything.
        if( command.cmdName == null || "".equals(command.cmdName)){
            return;
        }
        // The name is trimmed again here because executeCommand is public and may receive commands
        // that did not pass through stringToCommand.
        if( command.cmdName.trim().equals("toast")){
            launcher.runOnUiThread(new Runnable(){
                
                @Override
                public void run() {
                    Toast.makeText(launcher, command.args, Toast.LENGTH_SHORT).show();
                }
                
            });
            
        }else if( command.cmdName.trim().equals("execjs")){
            launcher.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    WebView webView = launcher.getFrontWebView();
                    if( webView !=null ){
                        // A "javascript:" URL evaluates args inside the currently loaded page
                        // rather than navigating away.
                        webView.loadUrl("javascript:"+command.args);
                    }
                }
                
            });
            
            
        }else if( command.cmdName.trim().equals("listfiles")){
            launcher.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    AssetManager assetMgr = Launcher.instance.getAssets();
                    
                    try {
                        // Each name in the "animation" asset folder is logged under the tag
                        // "debug"; an IOException is only printed.
                        for( int i=0; i<assetMgr.list("animation").length; i++){
                            Log.d("debug", assetMgr.list("animation")[i] );            
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                    
                }
                
            });
            
        }
        
        
    }
    public void startDebugServer(Launcher launcher){
        this.launcher = launcher;
        // start server
        if( this.readThread ==null ){
            loop = true;
            readThread = new Thread(
                    new Runnable(){
                        // Starts at 0, so a command file already present when the thread starts is
                        // executed once on the first poll, unless its timestamp is itself 0.
                        private long lastModify = 0L;
                        public void run(){
                            Thread.currentThread().setName("Debug Thread");
                            //Open file for read.
                            
                            File commandFile = new File(launcher.getExternalFilesDir(null),"command");
                            while(loop){
                                boolean toExecute = false;
                                if( commandFile.exists()){
                                    // Change is detected by timestamp only: rewriting the same
                                    // text still triggers a run if the modification time moves,
                                    // and unchanged time means no run.
                                    toExecute = (commandFile.lastModified()!=this.lastModify);
                                }
                                if(toExecute){
                                    // The timestamp is recorded before reading, so a file that
                                    // fails to read or parse is not retried every cycle; it runs
                                    // again only after another change.
                                    this.lastModify = commandFile.lastModified();
                                    FileInputStream in = null;
                                    try{
                                         in = new FileInputStream(commandFile);
                                         StringBuffer strBuf = new StringBuffer();
                                         int ch;
                                         while( -1 !=(ch=in.read())){
                                             // Each byte becomes one char, so text outside
                                             // single-byte characters is not decoded as multi-byte
                                             // characters.
                                             strBuf.append((char)ch);
                                         }
                                         executeCommand(stringToCommand(strBuf.toString()));
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }finally{
                                        if(in!=null){
                                            try {
                                                in.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                try {
                                    // Polls every 2 seconds, so stopServer's join can wait up to
                                    // about that long for the current sleep to end.
                                    Thread.sleep(2000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
            
        }
        // A second call while the thread is alive only replaces the stored launcher and does not
        // start another thread.
        if( this.readThread.isAlive()==false ){
            this.readThread.start();    
        }
        
        
    }
    public void stopServer(){
        loop = false;
        try {
            // Blocks the caller until the polling loop notices loop is false and returns.
            this.readThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.readThread = null;
    }
    /**
     * Splits at the first space after trimming: "toast hello world" gives name "toast" and args
     * "hello world", while "listfiles" gives args "". Other whitespace does not split.
     */
    public Command stringToCommand(String str){
        Command cmd = new Command();
        str = str.trim();
        int space = str.indexOf(" ");
        cmd.cmdName = space < 0 ? str : str.substring(0,space);
        cmd.args = space < 0 ? "" : str.substring(space + 1);
        return cmd;
    }

}
