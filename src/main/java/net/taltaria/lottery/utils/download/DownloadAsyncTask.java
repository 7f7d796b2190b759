package net.taltaria.lottery.utils.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.taltaria.lottery.utils.http.ConnectionHelper;

/** Downloads params[0] (URL) to params[1] (file path), then hands over to DownloadInstall. */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private DownloadInstall downloadInstall;

	public DownloadAsyncTask(DownloadInstall downloadInstall) {
		this.downloadInstall = downloadInstall;
	}

	@Override
	protected void onPreExecute() {
		downloadInstall.onStart();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(ConnectionHelper.targetUrl(params[0])).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			int total = conn.getContentLength();
			File file = new File(params[1]);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						publishProgress((int) (done * 100 / total));
					}
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		downloadInstall.onProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		downloadInstall.onFinished(success);
	}
}
