package cz.dalnodex.iamdj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.dalnodex.iamdj.classes.MusicPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Detail of one pack with its download button. A free pack is downloaded as a zip, unpacked under
 * BASE_PATH/SAMPLES (type 1) or BASE_PATH/LOOPS (other types) and stored in the packages table.
 */
public class PackageDetailActivity extends Activity {

    private MusicPackage mPack;
    private Button mButtonDownload;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_detail);
        MainActivity.setPageTitle(this, R.string.app_name);

        mPack = (MusicPackage) getIntent().getSerializableExtra("pack");

        ((TextView) findViewById(R.id.textViewPackageDetailName)).setText(mPack.getName());
        ((TextView) findViewById(R.id.textViewPackageDetailDesc)).setText(mPack.getDesc());
        TextView price = (TextView) findViewById(R.id.textViewPackageDetailPrice);
        if (mPack.getPriceUsd() == 0) {
            price.setText("FREE");
        } else {
            price.setText("$ " + mPack.getPriceUsd());
        }
        MyApp.mImageLoader.displayImage(mPack.getImage(), (ImageView) findViewById(R.id.imageViewPackageDetail));

        mProgressBar = (ProgressBar) findViewById(R.id.progressBarPackageDetail);
        mButtonDownload = (Button) findViewById(R.id.buttonPackageDetailDownload);
        if (isDownloaded()) {
            mButtonDownload.setText(R.string.downloaded);
        }
    }

    private boolean isDownloaded() {
        return MyApp.mPackagesDataSource.getPackageByID(mPack.getId()) != null;
    }

    public void downloadClick(View v) {
        if (isDownloaded()) {
            return;
        }
        // Paid packs are sold through the store, which this app does not include.
        if (mPack.getPriceUsd() > 0) {
            Toast.makeText(this, R.string.package_detail_in_store, Toast.LENGTH_LONG).show();
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (MyApp.mIsMobileDataDownloadDisabled && info != null
                && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            Toast.makeText(this, R.string.package_detail_mobile_disabled, Toast.LENGTH_LONG).show();
            return;
        }
        new TaskDownload().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class TaskDownload extends AsyncTask<Void, Void, Boolean> {

        File mFolder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mButtonDownload.setEnabled(false);
            mProgressBar.setVisibility(View.VISIBLE);
            String dir = mPack.getType() == 1 ? "/SAMPLES/" : "/LOOPS/";
            mFolder = new File(MyApp.BASE_PATH + dir + mPack.getName());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                URL url = new URL(Globals.SERVER_URL + "?action=download&id=" + mPack.getId());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                ZipInputStream zis = new ZipInputStream(connection.getInputStream());
                try {
                    byte[] buf = new byte[8192];
                    ZipEntry entry;
                    // Entries are "<part>/<file>", so the part folders are kept.
                    while ((entry = zis.getNextEntry()) != null) {
                        File file = new File(mFolder, entry.getName());
                        if (entry.isDirectory()) {
                            file.mkdirs();
                            continue;
                        }
                        file.getParentFile().mkdirs();
                        OutputStream os = new FileOutputStream(file);
                        try {
                            int read;
                            while ((read = zis.read(buf)) != -1) {
                                os.write(buf, 0, read);
                            }
                        } finally {
                            os.close();
                        }
                    }
                } finally {
                    zis.close();
                    connection.disconnect();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            mButtonDownload.setEnabled(true);
            if (result && MyApp.mPackagesDataSource.cratePackage(mPack.getName(), mPack.getId(),
                    mFolder.getAbsolutePath(), 1, mPack.getDesc(), mPack.getPriceUsd(),
                    mPack.getSoundcloud(), mPack.getImage(), mPack.getInAppID(), mPack.getGenre(),
                    mPack.getPosition())) {
                setResult(RESULT_OK, new Intent().putExtra("downloaded", true));
                finish();
            } else {
                Toast.makeText(PackageDetailActivity.this, R.string.package_detail_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
