/*
 * Receives the result of a camera document scan, with one callback each for success with the
 * document info, failure with the scan error, and cancellation. getLogData separately hands over
 * log records with a key, a category and a message.
 */
package jp.belnonex.finplex.interfaces;

import com.belnonex.pfu.pdlcamerascan.PDLCameraScanError;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScanLogInfo;
import com.belnonex.pfu.pdlcamerascan.PDLDocInfo;

public interface CameraCaptureListener { 
	public void didScanSuccess(PDLDocInfo docInfo);
	public void didScanFailure(PDLCameraScanError error);
	public void didScanCancel();
	public void getLogData(PDLCameraScanLogInfo log, String key, int category,String message);
}
