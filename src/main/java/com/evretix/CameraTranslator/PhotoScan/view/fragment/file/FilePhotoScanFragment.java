/*
 * Lists each file on external storage whose path ends with the extension given to getInstance, and
 * opens PDFs chosen from the list in a viewer screen. onViewCreated sets up the views, then starts
 * a background task that walks the storage tree recursively into the shared fileList while a
 * progress dialog shows. Back on the main thread, the task shows either the list adapter or the
 * empty layout. When the viewer returns an OK result with an existing image path, that path
 * becomes the host activity's result and the host finishes.
 */
package com.evretix.CameraTranslator.PhotoScan.view.fragment.file;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.adapter.RVFileAdapter;
import com.evretix.CameraTranslator.PhotoScan.model.MyConstants;
import com.evretix.CameraTranslator.PhotoScan.model.MyFile;
import com.evretix.CameraTranslator.PhotoScan.view.activity.file.PDFViewPhotoScanActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePhotoScanFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Filled by scanDirectory on the background thread and read by showResult afterwards;
     * initViews replaces it with a fresh list before each scan.
     */
    private List<MyFile> fileList = new ArrayList<>();
    private String fileExtension = "";
    private RelativeLayout emptyLayout;
    private ScanFilesTask scanTask;


    /**
     * The extension is stored in the arguments under "pattern" so it survives fragment recreation;
     * onCreate reads it back from there.
     */
    public static FilePhotoScanFragment getInstance(String fileExtension) {
        FilePhotoScanFragment fragment = new FilePhotoScanFragment();

        Bundle arguments = new Bundle();
        arguments.putString("pattern", fileExtension);
        fragment.setArguments(arguments);
        return fragment;
    }

    public FilePhotoScanFragment(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileExtension = getArguments().getString("pattern");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        startScan();
    }

    private void initViews(View view){
        fileList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.rv_file);
        // Fixed size lets the RecyclerView skip relaying out itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        // Returns before the layout manager and emptyLayout are set when no activity is attached;
        // startScan returns early in the same case, so showResult never runs against them.
        if(getActivity()==null)
            return;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        emptyLayout = view.findViewById(R.id.rl_empty);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startScan(){
        if(getActivity()==null)
            return;
        scanTask = new ScanFilesTask(getActivity());
        // The thread pool executor lets this scan run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scan's dialog is a window of the activity, so it goes with the view.
        if (scanTask != null) scanTask.progressDialog.dismiss();
    }

    /**
     * The walk is depth-first: each subdirectory is scanned fully before its later siblings, in
     * whatever order listFiles returns. Directories whose absolute path contains "VideoDownloader"
     * are skipped along with everything below them. An unreadable directory makes listFiles return
     * null; the resulting exception ends this call's loop, and the parent level carries on with
     * its remaining entries.
     */
    private void scanDirectory(File directory) {
        try {
            File[] files = directory.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    if(file.getAbsolutePath().contains("VideoDownloader"))
                        continue;
                    scanDirectory(file);
                }
                if (file.isFile()) {
                    // Matching is case-sensitive on the full path, so with ".pdf" a file named
                    // REPORT.PDF is not listed.
                    if (file.getAbsolutePath().endsWith(fileExtension)) {
                        fileList.add(new MyFile(file.getName(), file.getPath(), file.length()));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only an item whose type is ".pdf", in any letter case, opens the viewer.
     */
    public void clickItem(MyFile item){
        if(item.getFileType().toLowerCase().equals(".pdf")){
            openPdfActivity(item.getPath());
        }else if(item.getFileType().toLowerCase().equals(".doc")){

        }else if(item.getFileType().toLowerCase().equals(".docx")){

        }
    }

    //region Scan storage task
    class ScanFilesTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private Context context;

        public ScanFilesTask(Context context){
            this.context = context;
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            // The dialog blocks the screen until the scan finishes or the view is destroyed,
            // because it cannot be cancelled.
            progressDialog.show();
            progressDialog.setTitle("Please wait");
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The walk covers the whole external storage tree from its root.
            String rootPath = Environment.getExternalStorageDirectory().toString();
            File rootFile = new File(rootPath);
            scanDirectory(rootFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResult(aVoid);
        }

        /**
         * Runs on the main thread after doInBackground, so fileList is read and the views are
         * changed only after the background walk has finished.
         */
        protected void showResult(Void result){
            progressDialog.cancel();

            if (fileList != null && fileList.size() > 0 ) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                RVFileAdapter adapter = new RVFileAdapter(FilePhotoScanFragment.this, fileList);
                recyclerView.setAdapter(adapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }
    }
    //endregion

    private void openPdfActivity(String filePath){
        if(getActivity()==null)
            return;
        Intent intent = new Intent(getActivity(), PDFViewPhotoScanActivity.class);
        intent.putExtra(MyConstants.KEY_PDF_FILE_PATH, filePath);
        // The request code must match the check in onActivityResult.
        startActivityForResult(intent, MyConstants.REQUEST_PDF);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQUEST_PDF is handled. The image path goes to the host activity only
        // if the file still exists. Otherwise, or on any exception such as null data, the host
        // finishes without a result.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == MyConstants.REQUEST_PDF){
                // Get out image
                try {
                    String outImagePath = data.getStringExtra(MyConstants.KEY_PDF_OUT_IMAGE);
                    if(new File(outImagePath).exists()){
                        Intent resultData = new Intent();
                        resultData.putExtra(MyConstants.KEY_PDF_OUT_IMAGE, outImagePath);
                        getActivity().setResult(Activity.RESULT_OK, resultData);
                        getActivity().finish();
                    }else{
                        getActivity().finish();
                    }
                }catch (Exception e){
                    getActivity().finish();
                }
            }
        }
    }
}
