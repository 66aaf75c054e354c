/*
 * Shows a grid of saved media file paths and lets the user open, share or delete each one.
 * onCreateViewHolder inflates a cell with a thumbnail, a share button and a delete button.
 * onBindViewHolder loads the thumbnail with Glide and attaches three click listeners, each reading
 * paths at the position captured when the cell was bound. Opening and sharing pick a MIME type
 * from the file extension. Deleting removes the file and its list entry, then refreshes the whole
 * grid.
 */
package io.syteno.storysaverforinsta.ui.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.syteno.storysaverforinsta.R;

import java.io.File;
import java.util.ArrayList;

public class CreationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept as the backing list, not copied, so removals made on delete also
     * show up in the caller's list.
     */
    public CreationAdapter(MyCreationActivity creationActivity, ArrayList<String> paths) {
        this.activity = creationActivity;
        this.paths = paths;
    }

    /**
     * Holds absolute file paths, one per grid cell, and its size is the item count. The field
     * initializer runs before the constructor body, so the constructor's assignment replaces this
     * empty list.
     */
    ArrayList<String> paths = new ArrayList<>();
    private static LayoutInflater inflater;
    private MyCreationActivity activity;
    private int imageSize;


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallary, parent, false);
        return new SampleViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SampleViewHolder sampleViewHolder = (SampleViewHolder) holder;
        // Glide loads the file off the main thread, center-crops it to fill the cell and fades it
        // in. Tying the load to the activity means it stops when the activity is destroyed.
        Glide.with(activity).load(paths.get(position)).centerCrop().crossFade().into(sampleViewHolder.icon);

        sampleViewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the position captured when the cell was bound. It stays current because
                // a delete calls notifyDataSetChanged, which rebinds every cell with fresh
                // positions.
                String filePath = paths.get(position);
                // Takes the text after the last dot and compares it case-sensitively.
                // "/x/story.mp4" gives "mp4", while "/x/story.JPG" gives "JPG", which matches no
                // branch, so the tap does nothing. A path with no dot yields the whole string,
                // because lastIndexOf returns -1.
                String filePathExt = filePath.substring(filePath.lastIndexOf(".") + 1);

                // GIFs and videos go to another app through ACTION_VIEW with an explicit MIME
                // type. setDataAndType sets both values at once, whereas setType alone would clear
                // the data URI.
                if (filePathExt.equals("gif")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(filePath)));
                    intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/gif");
                    activity.startActivity(intent);
                } else if (filePathExt.equals("jpg")) {
                    // Still images open inside the app, in a translucent, titleless, fullscreen
                    // dialog sized to the display.
                    final Dialog builder = new Dialog(activity, android.R.style.Theme_Translucent);
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The dialog takes the full display size, e.g. 1080x1920.
                    int height = metrics.heightPixels;
                    int width = metrics.widthPixels;
                    // The no-title feature must be requested before setContentView, otherwise
                    // Android throws, so this order has to stay.
                    builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    builder.setContentView(R.layout.layout_fullscreen_image);
                    builder.getWindow().setLayout(width, height);
                    // Tapping outside the dialog closes it. The image set just below is read from
                    // Glob.IMAGEALLARY at this same position, not from paths, so both lists must
                    // hold the same files in the same order.
                    builder.setCanceledOnTouchOutside(true);
                    ((ImageView) builder.findViewById(R.id.imgDisplay)).setImageURI(Uri.parse(Glob.IMAGEALLARY.get(position)));
                    builder.show();
                } else if (filePathExt.equals("mp4")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(filePath)));
                    intent.setDataAndType(Uri.fromFile(new File(filePath)), "video/mp4");
                    activity.startActivity(intent);
                } else if (filePathExt.equals("png")) {
                    // Repeats the jpg branch step for step, so the two branches must be changed
                    // together.
                    final Dialog builder = new Dialog(activity, android.R.style.Theme_Translucent);
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int height = metrics.heightPixels;
                    int width = metrics.widthPixels;
                    builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    builder.setContentView(R.layout.layout_fullscreen_image);
                    builder.getWindow().setLayout(width, height);
                    builder.setCanceledOnTouchOutside(true);
                    ((ImageView) builder.findViewById(R.id.imgDisplay)).setImageURI(Uri.parse(Glob.IMAGEALLARY.get(position)));
                    builder.show();
                }
            }
        });

        sampleViewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = paths.get(position);
                String filePathExt = filePath.substring(filePath.lastIndexOf(".") + 1);

                if (filePathExt.equals("gif")) {
                    onShare(new File(paths.get(position)), "image/gif");
                } else if (filePathExt.equals("jpg")) {
                    onShare(new File(paths.get(position)), "image/jpg");
                } else if (filePathExt.equals("mp4")) {
                    onShare(new File(paths.get(position)), "video/mp4");
                } else if (filePathExt.equals("png")) {
                    onShare(new File(paths.get(position)), "image/png");
                } else {
                    onShare(new File(paths.get(position)), "*/*");
                }
            }
        });

        // Deletion is confirmed first in a cancelable dialog, and nothing changes unless Delete is
        // pressed.
        sampleViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                alertDialogBuilder.setMessage("Are you sure you want to delete.");
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        File fDelete = new File(paths.get(position));
                        // The file is deleted only if it still exists, but its entry is removed
                        // from paths either way. A file already gone from disk therefore still
                        // drops out of the grid.
                        if (fDelete.exists()) {
                            fDelete.delete();
                        }
                        paths.remove(position);
                        // The media scan broadcast for the deleted file's URI lets the system
                        // media index notice it is gone.
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fDelete)));
                        // A full refresh rebinds every visible cell, which re-captures positions
                        // in the click listeners. A single-item removal notice would leave later
                        // cells holding shifted indexes.
                        notifyDataSetChanged();
                    }
                });
                alertDialogBuilder.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Sends the file through ACTION_SEND inside a system chooser. The file goes as a file URI in
     * EXTRA_STREAM, along with a short text line built from Glob.app_name and Glob.package_name.
     */
    public void onShare(File file, String type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + " Create By : " + Glob.package_name);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setType(type);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.text_share_with)));
    }

    /**
     * Looks up the cell's four views once per inflated cell, so binding does not repeat the
     * lookups.
     */
    class SampleViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        ImageView icon;
        ImageView delete;
        ImageView share;

        public SampleViewHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.frm);
            icon = itemView.findViewById(R.id.imgIcon);
            delete = itemView.findViewById(R.id.imgDelete);
            share = itemView.findViewById(R.id.imgShare);
        }
    }
}
