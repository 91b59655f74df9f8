/*
 * Shows recordings as a list of coloured cards and runs the per-file actions offered from each
 * card. onBindViewHolder fills a card from the shared files list and wires two taps: the card
 * opens playback, and the more button opens an options dialog whose chosen item index leads to
 * rename, delete, share or ringtone. Rename and delete change the files list in place at the bound
 * position and then call notifyDataSetChanged, so that list is both the data source and the state
 * these actions change. The ringtone path first checks the write-settings permission and, when it
 * is missing, offers to open the system settings screen.
 */
package app.viewer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.viewer.fragment.FileViewerFragment;
import com.welvovio.soundrecorder.R;
import com.welvovio.soundrecorder.activities.MainActivity;
import com.welvovio.soundrecorder.activities.PlayBackActivity;
import com.welvovio.soundrecorder.utils.OnCompleteListener;
import com.welvovio.soundrecorder.utils.RecordingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class FileViewerAdapter extends RecyclerView.Adapter<FileViewerAdapter.ViewHolder> {
    /**
     * A fixed palette of ten hex strings for Color.parseColor; the card at position p takes
     * colors.get(p % 10), so the eleventh card (position 10) reuses the first colour.
     */
    public ArrayList<String> colors = new ArrayList<>();
    public Activity activity;
    public Context context;
    /**
     * Holds the very list the caller passed in, so removals and replacements made here also change
     * the caller's list.
     */
    public ArrayList<File> files;

    /**
     * Looks up each child view of one inflated card once, so binding only has to set text, colour
     * and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameText;
        TextView fileLengthText;
        TextView fileDateText;
        View cardView;
        ImageView moreButton;
        LinearLayout cardLayout;

        ViewHolder(View itemView) {
            super(itemView);
            fileNameText = itemView.findViewById(R.id.file_name_text);
            fileLengthText = itemView.findViewById(R.id.file_length_text);
            fileDateText = itemView.findViewById(R.id.file_date_added_text);
            cardView = itemView.findViewById(R.id.card_view);
            moreButton = itemView.findViewById(R.id.ivMore);
            cardLayout =itemView.findViewById(R.id.llCard);
        }
    }

    /**
     * Only the Yes button touches the disk. On Yes the stored path at position is turned back into
     * a File, and the list entry is removed only when File.delete returns true, so a failed delete
     * leaves the card in place and shows a short toast. If the file no longer exists, nothing
     * changes and no toast appears. Any exception, such as a position out of range, is logged, and
     * the dialog still closes.
     */
    public void deleteFile(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.dialog_title_delete));
        builder.setMessage(this.context.getString(R.string.dialog_text_delete));
        builder.setPositiveButton(this.context.getString(R.string.dialog_action_yes), (dialog, id) -> {
            try {
                Toast toast;
                File file = new File(this.files.get(position).getPath());
                if (file.exists()) {
                    if (file.delete()) {
                        this.files.remove(position);
                        // Every row is rebound because each card's listeners hold the position
                        // they were bound with, and after a removal every later card moves down by
                        // one.
                        this.notifyDataSetChanged();
                        toast = Toast.makeText(this.context, this.context.getResources().getString(R.string.toast_file_delete), Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(this.context, "file not Deleted", Toast.LENGTH_SHORT);
                    }
                    toast.show();
                }
            } catch (Exception e) {
                Log.e("FileViewerAdapter", "exception", e);
            }
            dialog.cancel();
        });
        builder.setNegativeButton(this.context.getString(R.string.dialog_action_no),
                (dialog, id) -> dialog.cancel());
        builder.create().show();
    }

    /**
     * Both paths are the recordings folder string followed directly by a file name, so the old
     * file is looked up by its name in that folder only, and the new name must carry its own
     * extension (showRenameDialog appends .mp3). When the old file isn't found there, nothing
     * changes and no refresh runs.
     */
    public void renameFile(int position, String name) {
        File oldFile = new File(RecordingUtils.getRecordingsFolder(context) + this.files.get(position).getName());
        if (oldFile.exists()) {
            File newFile = new File(RecordingUtils.getRecordingsFolder(context) + name);
            // A name that another file already has is refused, since renameTo would replace that
            // file. If the rename fails, the list keeps the old File. The view is refreshed
            // either way.
            if (!newFile.exists() && oldFile.renameTo(newFile)) {
                // Replacing the entry rather than removing and adding it keeps the list order, so
                // the card stays at the same position and shows the new name.
                this.files.set(position, newFile);
                Toast.makeText(context, context.getString(R.string.rename_successfull), Toast.LENGTH_SHORT).show();
            }
            notifyDataSetChanged();
        }
    }

    public FileViewerAdapter(Context context, ArrayList<File> files, Activity activity, FileViewerFragment fragment) {
        this.context = context;
        this.activity = activity;
        this.files = files;
        // The order of these entries fixes which colour each position gets, and the chosen string
        // is also handed to playback.
        colors.add("#87D7CE");
        colors.add("#375B6B");
        colors.add("#C9C9BF");
        colors.add("#DBD78D");
        colors.add("#4E544A");
        colors.add("#53420C");
        colors.add("#573A66");
        colors.add("#80B8C9");
        colors.add("#50CC6A");
        colors.add("#9A5A6B");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself; the parent is passed
        // only so the card's layout params are resolved against it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view, parent, false));
    }

    @Override
    @SuppressLint("ResourceType")
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Both click listeners capture this position, which is why the list is fully rebound
        // whenever entries shift.
        final File file = this.files.get(position);
        holder.fileNameText.setText(file.getName());
        holder.fileLengthText.setText(RecordingUtils.getDuration(context, file));
        // Example: position 12 takes colors.get(12 % 10), that is colors.get(2), and the same
        // string is sent to PlayBackActivity so playback matches the card.
        holder.cardLayout.setBackgroundColor(Color.parseColor(colors.get(position%colors.size())));
        holder.cardView.setOnClickListener(v -> {
            // Playback opens only while MainActivity.counter is 0, so after an odd completion the
            // tap shows the ad instead. onComplete is called either way, so context must implement
            // OnCompleteListener or the cast throws ClassCastException.
            if (MainActivity.counter == 0) {
                Intent intent = new Intent(this.context, PlayBackActivity.class);
                // PlayBackActivity gets the absolute path and the card's colour string under the
                // keys path and color.
                intent.putExtra("path", file.getAbsolutePath());
                intent.putExtra("color",colors.get(position%colors.size()));
                this.activity.startActivity(intent);
            }
            ((OnCompleteListener) this.context).onComplete();
        });
        // A new listener is made on every bind, holding this adapter and the bound position for
        // the options dialog.
        holder.moreButton.setOnClickListener(new FileOptionsClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }

    /**
     * OK trims the typed text, refuses an empty result with a toast, and otherwise renames to the
     * trimmed text plus .mp3; for example, typing "  memo " gives memo.mp3. The dialog closes
     * after OK in both cases, so after an empty name the user has to open it again.
     */
    public void showRenameDialog(final int position) {
        final EditText nameInput;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // The parent is null because the dialog hosts this layout through setView instead of a
        // view group.
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_rename_file, null);
        nameInput = dialogView.findViewById(R.id.new_name);
        builder.setTitle(this.context.getString(R.string.dialog_title_rename));
        builder.setCancelable(true);
        builder.setPositiveButton(this.context.getString(R.string.dialog_action_ok),
                (dialog, id) -> {
                    try {
                        // A name of only spaces counts as empty.
                        if (nameInput.getText().toString().trim().equals("")) {
                            Toast.makeText(this.context, "Please enter file name", Toast.LENGTH_SHORT).show();
                        } else {
                            String value = nameInput.getText().toString().trim();
                            this.renameFile(position, value + ".mp3");
                            // renameFile refreshes only when the old file exists; this call
                            // refreshes the list in the other case too.
                            this.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Log.e("FileViewerAdapter", "exception", e);
                    }
                    dialog.cancel();
                });
        builder.setNegativeButton(this.context.getString(R.string.dialog_action_cancel),
                (dialog, id) -> dialog.cancel());
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void shareFile(int position) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this.context, "com.example.soundrecorder.fileprovider", this.files.get(position));
        } else {
            uri = Uri.fromFile(this.files.get(position));
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("audio/mp3");
        this.context.startActivity(Intent.createChooser(shareIntent, this.context.getText(R.string.send_to)));
    }

    public void requestWriteSettings() {
        // The screen for the user to grant write-settings exists only from API 23; below that the
        // call does nothing. The activity starts it with request code 123.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivityForResult(intent, 123);
        }
    }

    /**
     * Accept opens the settings screen and Later only closes. In neither case is the ringtone set,
     * so after granting the user picks the option again.
     */
    public void showPermissionDialog() {
        new AlertDialog.Builder(context).setIcon(R.drawable.logo)
                .setMessage(R.string.this_permission_is_necessary_android_settings_manage_write_settings)
                .setPositiveButton("Accept", (dialog, which) -> {
                    requestWriteSettings();
                    dialog.dismiss();
                })
                .setNegativeButton("Later", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Holds the adapter and the position bound for one card, and builds the options dialog on each
     * tap.
     */
    private class FileOptionsClickListener implements View.OnClickListener {
        final FileViewerAdapter adapter;
        final int position;

        FileOptionsClickListener(FileViewerAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The order of these four labels fixes the item indexes 0 to 3 that
            // FileOptionsItemListener checks; changing it here without changing that listener runs
            // the wrong action.
            Collection<CharSequence> options = new ArrayList<>();
            options.add(adapter.context.getString(R.string.dialog_title_rename));
            options.add(adapter.context.getString(R.string.dialog_file_delete));
            options.add(adapter.context.getString(R.string.dialog_file_share));
            options.add(adapter.context.getString(R.string.ringtone));
            CharSequence[] items = options.toArray(new CharSequence[options.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.context);
            builder.setTitle(this.adapter.context.getString(R.string.dialog_title_options));
            builder.setItems(items, new FileOptionsItemListener(this));
            builder.setCancelable(true);
            builder.setNegativeButton(this.adapter.context.getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Maps the tapped index to an action on the bound position: 0 rename, 1 delete, 2 share, 3
     * ringtone. Any other index does nothing.
     */
    private class FileOptionsItemListener implements DialogInterface.OnClickListener {
        final FileOptionsClickListener clickListener;

        FileOptionsItemListener(FileOptionsClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int item) {
            if (item == 0) {
                this.clickListener.adapter.showRenameDialog(this.clickListener.position);
            } else if (item == 1) {
                this.clickListener.adapter.deleteFile(this.clickListener.position);
            } else if (item == 2) {
                this.clickListener.adapter.shareFile(this.clickListener.position);
            } else if (item == 3) {
                // Below API 23 there is no runtime check for this permission, so the ringtone is
                // set directly; from API 23 on, Settings.System.canWrite must be true, or the
                // permission dialog is shown instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this.clickListener.adapter.context)) {
                    RecordingUtils.setAsRingtone(this.clickListener.adapter.files.get(this.clickListener.position).getPath(), this.clickListener.adapter.context);
                } else {
                    this.clickListener.adapter.showPermissionDialog();
                }
            }
        }
    }
}
