/*
 * Lists the files in the recordings storage directory in a RecyclerView, sorted by name from last
 * to first, and shows an empty-state text when there are none. Files load each time the fragment
 * is marked visible to the user, so every return to it reads the directory again and builds a new
 * adapter.
 */
package app.viewer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.viewer.adapter.FileViewerAdapter;
import com.welvovio.soundrecorder.R;
import com.welvovio.soundrecorder.utils.RecordingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileViewerFragment extends Fragment {
    RecyclerView recyclerView;
    TextView emptyView;

    public static FileViewerFragment newInstance(int page) {
        FileViewerFragment fragment = new FileViewerFragment();
        Bundle args = new Bundle();
        args.putInt("position", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_viewer, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.tvNoFiles);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any failure while loading, including the views not yet being created, is printed instead
        // of thrown.
        if (isVisibleToUser) {
            try {
                loadFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadFiles() {
        File storageDir = new File(RecordingUtils.getStorageDir(getActivity()));
        File[] files = storageDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable. In that case, or
        // with no entries, only the empty text is shown, and any adapter already set stays in
        // place.
        if (files == null || files.length < 1) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File currentFile, File previousFile) {
                // Negating compareTo sorts names in descending order, so b.mp3 comes before a.mp3.
                return -(currentFile.getName().compareTo(previousFile.getName()));
            }
        });
        // The copy into an ArrayList makes the list resizable, which deleteFile needs; the list
        // from Arrays.asList alone is fixed-size, and remove on it throws
        // UnsupportedOperationException.
        ArrayList<File> fileList = new ArrayList<>(Arrays.asList(files));
        RecyclerView.Adapter fileViewerAdapter = new FileViewerAdapter(this.getActivity(), fileList, this.getActivity(), new FileViewerFragment());
        recyclerView.setAdapter(fileViewerAdapter);
        fileViewerAdapter.notifyDataSetChanged();
    }
}
