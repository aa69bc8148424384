/*
 * Checked exception carrying an integer error code and a flag marking it as I/O-related; unless a
 * constructor sets them, the code stays 0 and the flag false.
 */
package com.dornetia.mojodroid.exception;

public class MojoException extends Exception {
    private int code = 0;
    private boolean isIOException = false;
    private static final long serialVersionUID = 3456444733972688954L;
    public MojoException(){
        super();
    }
    public MojoException(int code){
        super();
        this.code = code;
        this.isIOException = false;
    }
    public MojoException(int code, String message){
        super( message);
        this.code = code;
        this.isIOException = false;
    }
    /**
     * Unboxes the flag, so passing a null Boolean throws NullPointerException.
     */
    public MojoException(int code, String message, Boolean isIOException){
        super( message);
        this.code = code;
        this.isIOException = isIOException.booleanValue();
    }
    
    public int getCode(){
        return this.code;
    }
    public boolean isIOException(){
        return this.isIOException;
    }
}
