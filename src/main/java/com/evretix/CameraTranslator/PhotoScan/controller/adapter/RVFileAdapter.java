/*
 * Shows a list of MyFile entries in a RecyclerView, one inflated row per file. Each row shows an
 * icon chosen from the file type, the name and the size in kilobytes. A tap on a row is passed
 * back to the owning FilePhotoScanFragment through clickItem. The list is shared with the caller,
 * so getItemCount follows whatever the caller holds in it.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.model.MyFile;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.file.FilePhotoScanFragment;

import java.util.List;

public class RVFileAdapter extends RecyclerView.Adapter<RVFileAdapter.ViewHolder> {

  private FilePhotoScanFragment fragment;
  private List<MyFile> files;

  public RVFileAdapter(FilePhotoScanFragment fragment, List<MyFile> files) {
    this.fragment = fragment;
    this.files = files;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_file, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    // The listener captures this row's file, so a tap reports the item that was bound here even
    // after the holder is recycled for another position.
    final MyFile file = files.get(position);
    holder.llClick.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fragment.clickItem(file);
      }
    });
    // The type is lower-cased first so ".PDF" and ".pdf" both get the PDF icon; ".doc" and ".docx"
    // share the Word icon. For any other type, no image is set here.
    if (file.getFileType().toLowerCase().equals(".pdf")) {
      holder.ivThumb.setImageResource(R.drawable.ic_file_pdf);
    } else if (file.getFileType().toLowerCase().equals(".doc") || file.getFileType().toLowerCase().equals(".docx")) {
      holder.ivThumb.setImageResource(R.drawable.ic_file_doc);
    }
    holder.tvName.setText(file.getName());
    // Integer division rounds down, so 1536 bytes shows as "1 KB" and anything under 1024 bytes
    // shows as "0 KB".
    holder.tvSize.setText(file.getSize() / 1024L + " KB");
  }

  @Override
  public int getItemCount() {
    return files.size();
  }

  /**
   * Looks up the row's views once when the holder is created, so binding only sets their contents.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout llClick;
    public ImageView ivThumb;
    public TextView tvName, tvSize;

    public ViewHolder(View view) {
      super(view);
      llClick = view.findViewById(R.id.ll_click);
      ivThumb = view.findViewById(R.id.iv_thumb);
      tvName = view.findViewById(R.id.tv_name);
      tvSize = view.findViewById(R.id.tv_size);
    }
  }
}
