/*
 * Binds saved translations to RecyclerView rows, each showing the source and result text with the
 * flag and language name for each side. Every row wires the same six actions for both texts:
 * delete, speak, copy and share. Delete asks for confirmation, removes the entry through
 * HistoryHelper, then updates the shared list. Speech runs in a SpeechAsync task, copy writes to
 * the system clipboard, and share opens a chooser for a plain-text send intent. The owning
 * HistoryPhotoScanFragment is called again when the last entry is gone.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.async.SpeechAsync;
import com.evretix.CameraTranslator.PhotoScan.controller.database.HistoryHelper;
import com.evretix.CameraTranslator.PhotoScan.model.History;
import com.evretix.CameraTranslator.PhotoScan.model.LangConstants;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.HistoryPhotoScanFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class RVHistoryAdapter extends RecyclerView.Adapter<RVHistoryAdapter.ViewHolder> {

  private Context context;
  private HistoryPhotoScanFragment fragment;
  /**
   * Shared with the caller; deleteHistory removes entries from this same list, so the caller's
   * list shrinks too.
   */
  private ArrayList<History> histories;

  public RVHistoryAdapter(Context context, HistoryPhotoScanFragment fragment, ArrayList<History> histories) {
    this.context = context;
    this.fragment = fragment;
    this.histories = histories;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_history, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    final History history = histories.get(position);
    // Each language code is looked up by its position in LangConstants.arrCode. That index is then
    // used for both arrFlag and arrLang, so those arrays must stay in the same order as arrCode.
    final int inIdx = Arrays.asList(LangConstants.arrCode).indexOf(history.getInCode());
    final int outIdx = Arrays.asList(LangConstants.arrCode).indexOf(history.getOutCode());

    holder.ivFlag.setImageResource(LangConstants.arrFlag[inIdx]);
    holder.ivFlagR.setImageResource(LangConstants.arrFlag[outIdx]);

    holder.tvLang.setText(LangConstants.arrLang[inIdx]);
    holder.tvLangR.setText(LangConstants.arrLang[outIdx]);

    holder.tvSource.setText(history.getInText());
    holder.tvResult.setText(history.getOutText());

    holder.ivDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // One listener serves both buttons of the confirmation dialog. Only the positive button
        // deletes the entry; both buttons close the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                // The entry captured at bind time is deleted, not the item at the current
                // position, so a row shifted by earlier deletions still removes its own entry.
                deleteHistory(history);
                dialog.dismiss();
                break;
              case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            }
          }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Do you want to delete it?").setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show();
      }
    });

    holder.ivVolume.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Speaks the result text in the result language. Running it on THREAD_POOL_EXECUTOR lets
        // it proceed in parallel instead of queuing behind other AsyncTasks on the default serial
        // executor.
        new SpeechAsync(context, history.getOutText(), history.getOutCode()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
      }
    });

    holder.ivCopy.setOnClickListener(new View.OnClickListener() {
      @SuppressWarnings("deprecation")
      @Override
      public void onClick(View v) {
        // Puts the result text on the clipboard, using the "copied" string as the clip label, and
        // shows the same string in a Toast as confirmation.
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getString(R.string.copied), history.getOutText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show();
      }
    });

    holder.ivVolumeIn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same as the result-side speak button, but for the source text and its input language
        // code.
        new SpeechAsync(context, history.getInText(), history.getInCode()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
      }
    });

    holder.ivCopyIn.setOnClickListener(new View.OnClickListener() {
      @SuppressWarnings("deprecation")
      @Override
      public void onClick(View v) {
        // Same as the result-side copy button, but it copies the source text.
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getString(R.string.copied), history.getInText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show();
      }
    });

    // Sends the result text as text/plain through a chooser, so the user picks the target app. The
    // chooser title is the share_app string followed by "...".
    holder.ivShare.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        String mes = history.getOutText();
        Intent send = new Intent();
        send.setAction(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, mes);
        send.setType("text/plain");
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share_app) + "..."));
      }
    });

    // Same as the result-side share button, but it sends the source text.
    holder.ivShareIn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        String mes = history.getInText();
        Intent send = new Intent();
        send.setAction(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, mes);
        send.setType("text/plain");
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share_app) + "..."));
      }
    });
  }

  @Override
  public int getItemCount() {
    return histories.size();
  }

  /**
   * The database delete runs first. The in-memory list and the view change only if it reports
   * success; otherwise the list is left as it was and a "cannot delete" Toast is shown.
   */
  private void deleteHistory(History history) {
    boolean isComplete = HistoryHelper.getInstance(context).delete(history);
    if (isComplete) {
      // List.remove(Object) removes the first element equal to the given entry, and
      // notifyDataSetChanged then rebinds every row.
      histories.remove(history);
      notifyDataSetChanged();
      // Once the list has no entries left, control goes back to the fragment's onResume.
      if (histories.size() <= 0) {
        fragment.onResume();
      }
    } else {
      Toast.makeText(context, context.getString(R.string.cannot_delete), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Holds the row's views, looked up once per inflated row. Fields ending in R belong to the
   * result side; those ending in In act on the source text.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    public TextView tvLang, tvLangR;
    public ImageView ivFlag, ivFlagR;
    public ImageView ivDelete;
    public ImageView ivVolume;
    public ImageView ivCopy;
    public ImageView ivShare;
    public ImageView ivVolumeIn;
    public ImageView ivCopyIn;
    public ImageView ivShareIn;

    public TextView tvSource
    , tvResult;

    public ViewHolder(View view) {
      super(view);
      tvLang = view.findViewById(R.id.tvLang);
      tvLangR = view.findViewById(R.id.tvLangR);
      ivFlag = view.findViewById(R.id.ivFlag);
      ivFlagR = view.findViewById(R.id.ivFlagR);
      ivDelete = view.findViewById(R.id.ivDelete);
      ivVolume = view.findViewById(R.id.ivVolume);
      ivCopy = view.findViewById(R.id.ivCopy);
      ivShare = view.findViewById(R.id.ivShare);
      ivVolumeIn = view.findViewById(R.id.ivVolumeIn);
      ivCopyIn = view.findViewById(R.id.ivCopyIn);
      ivShareIn = view.findViewById(R.id.ivShareIn);
      tvSource = view.findViewById(R.id.tvSource);
      tvResult = view.findViewById(R.id.tvResult);
    }
  }
}
