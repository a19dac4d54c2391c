/*
 * Reports whether external storage can be written, checking the current mount state again on every
 * query.
 */
package com.quasaza;

import android.os.Environment;

public class ExternalStorage {
	private boolean writable;
	private boolean readable;
	
    private void refreshState() {
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
        	writable = true;
        	readable = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
        	writable = false;
        	readable = true;
        } else {
        	writable = false;
        	readable = false;
        }
        
    }
    
	public boolean isWritable() {
		refreshState();
		return writable && readable;
	}

}
