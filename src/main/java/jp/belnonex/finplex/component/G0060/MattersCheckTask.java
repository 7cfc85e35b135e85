/*
 * Runs MattersCheckUtils.doBackOcr on the image bytes and document type off the main thread. Then,
 * on the main thread, it stores the returned string and MattersCheckUtils.getCause() and passes
 * itself to the callback. getResult and getCause return null until that has happened.
 */
package jp.belnonex.finplex.component.G0060;

import android.os.AsyncTask;

import jp.belnonex.finplex.utils.MattersCheckUtils;

public class MattersCheckTask extends AsyncTask<Void, String, String> {
    final MattersCheckTaskCallback callback;
	final byte[] bytes;
	final String docTp;
	private Throwable cause=null;
	private String res=null;

	public interface MattersCheckTaskCallback {
		public void processBackOcr(MattersCheckTask task);
	}

	public MattersCheckTask(byte[] bytes, String docTp, MattersCheckTaskCallback callback) {
		this.bytes = bytes;
		this.docTp = docTp;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... test) {
        return MattersCheckUtils.doBackOcr(bytes, docTp);
    }

    @Override
    protected void onPostExecute(String actualJson) {
        // Static lookup on the utility class, read after the background work has finished.
        this.cause = MattersCheckUtils.getCause();
        this.res = actualJson;
        callback.processBackOcr(this);
    }

	public Throwable getCause() {
		return cause;
	}

	public String getResult() {
		return res;
	}
}
