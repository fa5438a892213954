/*
 * Integer result codes for downloads, where 0 is success, 1 to 3 name specific failures and 9999
 * is the catch-all.
 */
package com.music.app.download;

public class ErrorCode {
    
    public static final int SUCCESS = 0 ;
    
    public static final int CLIENT_PROTOCOL_ERROR = 1 ;
    
    public static final int FILE_NOT_FOUND_ERROR = 2 ;

    public static final int IO_ERROR = 3 ;
    
    public static final int UNKNOW_ERROR = 9999 ;
    


}
