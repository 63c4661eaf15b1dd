/*
 * Shows a full-screen dialog that lists one set of player choices (subtitles, audio tracks or
 * resolutions) and reports the picked row index to a listener. A factory method packs the list,
 * the current position and an option key into the arguments. onCreate reads back only the list
 * that matches that key. onViewCreated builds a PlayerOptionsAdapter for it, shows and focuses the
 * matching ListView and scrolls to the current row. A click forwards the row index through the
 * listener and dismisses the dialog, while cancelling calls onDialogCancelled instead.
 */
package com.home.tvod.player;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.home.tvod.R;

import java.util.ArrayList;

public class PlayerOptionsFragment extends DialogFragment {
    /**
     * Argument keys: each list and its current position are stored under a separate pair of keys,
     * so one Bundle can carry all three.
     */
    private static final String ARG_PARAM_SUB = "param_sub";
    private static final String ARG_PARAM_AUDIO = "param_audio";
    private static final String ARG_PARAM_HQ = "param_hq";
    private static final String ARG_CUR_SUB_POS = "param_sub_cur_pos";
    private static final String ARG_CUR_AUDIO_POS = "param_audio_cur_pos";
    private static final String ARG_CUR_HQ_POS = "param_hq_cur_pos";


    ArrayList<String> subList;
    ArrayList<String> audioList;
    ArrayList<String> resolutionList;
    /**
     * Zero-based rows of the current choice; they stay 0 when the arguments lack them.
     */
    int currentSubPos = 0;
    int currentAudioPos = 0;
    int currentHQPos = 0;
    public static final String OPTION_SUB = "sub";
    public static final String OPTION_AUDIO = "audio";
    private static final String ARG_WHICH_OPTION = "which_option";
    TextView titleTextView;
    ListView subtitleListView;
    ListView resolutionListView;
    ListView audioListView;

    PlayerOptionsAdapter subAdapter;
    PlayerOptionsAdapter audioAdapter;
    PlayerOptionsAdapter resolutionAdapter;

    public static final String OPTION_HQ = "hq";
    /**
     * Set in onCreate from the arguments and read again in onViewCreated to choose which list to
     * show.
     */
    String currentOption;

    /**
     * Starts null and is called without a check on every click and on cancel, so
     * setPlayerOptionsSelectedListener must run before the dialog can be used.
     */
    private PlayerOptionsSelectedListener listener = null;

    public PlayerOptionsFragment() {
        // Required empty public constructor
    }

    public void setPlayerOptionsSelectedListener(PlayerOptionsSelectedListener listener) {
        this.listener = listener;
    }


    /**
     * Stores all three lists and positions but no option key, so onCreate falls back to the
     * subtitle key and reads only the subtitle list and position.
     */
    public static PlayerOptionsFragment newInstance(ArrayList<String> subList, int subPos, ArrayList<String> audioList, int audioPos, ArrayList<String> hqList, int hqPos) {
        PlayerOptionsFragment fragment = new PlayerOptionsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PARAM_SUB, subList);
        args.putStringArrayList(ARG_PARAM_AUDIO, audioList);
        args.putStringArrayList(ARG_PARAM_HQ, hqList);
        args.putInt(ARG_CUR_SUB_POS, subPos);
        args.putInt(ARG_CUR_AUDIO_POS, audioPos);
        args.putInt(ARG_CUR_HQ_POS, hqPos);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For example, passing OPTION_AUDIO with position 2 stores the list under the audio key, 2
     * under the audio position key and "audio" as the option; onCreate then restores audioList
     * with currentAudioPos 2, and the view shows "Audio Tracks" with row 2 selected.
     */
    public static PlayerOptionsFragment newInstance(String option, ArrayList<String> list, int curPos) {
        PlayerOptionsFragment fragment = new PlayerOptionsFragment();
        Bundle args = new Bundle();

        // option must not be null, since switching on a null String throws NullPointerException.
        switch(option) {
            // any option other than audio or hq is treated as subtitles
            default:
                args.putStringArrayList(ARG_PARAM_SUB, list);
                args.putInt(ARG_CUR_SUB_POS, curPos);
                break;
            case OPTION_AUDIO:
                args.putStringArrayList(ARG_PARAM_AUDIO, list);
                args.putInt(ARG_CUR_AUDIO_POS, curPos);
                break;
            case OPTION_HQ:
                args.putStringArrayList(ARG_PARAM_HQ, list);
                args.putInt(ARG_CUR_HQ_POS, curPos);
                break;
        }
        args.putString(ARG_WHICH_OPTION, option);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because a DialogFragment's style must be chosen before its dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);

        // Only the list and position for the chosen option are restored; the other two lists stay
        // null.
        if (getArguments() != null) {
            currentOption = getArguments().getString(ARG_WHICH_OPTION, OPTION_SUB);
            switch (currentOption) {
                // any option other than audio or hq is treated as subtitles
                default:
                    subList = getArguments().getStringArrayList(ARG_PARAM_SUB);
                    currentSubPos = getArguments().getInt(ARG_CUR_SUB_POS, 0);
                    break;
                case OPTION_AUDIO:
                    audioList = getArguments().getStringArrayList(ARG_PARAM_AUDIO);
                    currentAudioPos = getArguments().getInt(ARG_CUR_AUDIO_POS, 0);
                    break;
                case OPTION_HQ:
                    resolutionList = getArguments().getStringArrayList(ARG_PARAM_HQ);
                    currentHQPos = getArguments().getInt(ARG_CUR_HQ_POS, 0);
                    break;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        return inflater.inflate(R.layout.fragment_player_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTextView = view.findViewById(R.id.title_text_view);
        subtitleListView = view.findViewById(R.id.subtitleListView);
        audioListView = view.findViewById(R.id.audioListView);
        resolutionListView = view.findViewById(R.id.resolutionListView);

        // The clicked row position i goes straight to the listener as the new track index.
        subtitleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listener.onSubtitleSelected(i);
                // dismiss does not trigger onCancel, so a click never also reports
                // onDialogCancelled.
                dismiss();
            }
        });

        resolutionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listener.onResolutionSelected(i);
                dismiss();
            }
        });

        audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listener.onMultiAudioSelected(i);
                dismiss();
            }
        });

        // Only the list for currentOption gets an adapter and is made visible; the adapter also
        // receives the current position.
        switch (currentOption) {
            case OPTION_SUB:
                titleTextView.setText("Subtitles");
                subAdapter = new PlayerOptionsAdapter(requireContext(), subList, currentSubPos);
                subtitleListView.setAdapter(subAdapter);
                subtitleListView.setVisibility(View.VISIBLE);
                // setSelection scrolls the current choice into view, and requestFocus puts focus
                // on this list so key navigation starts there.
                subtitleListView.setSelection(currentSubPos);
                subtitleListView.requestFocus();
                break;

            // any option other than sub or hq is treated as audio
            default:
                titleTextView.setText("Audio Tracks");
                audioAdapter = new PlayerOptionsAdapter(requireContext(), audioList, currentAudioPos);
                audioListView.setAdapter(audioAdapter);
                audioListView.setVisibility(View.VISIBLE);
                audioListView.setSelection(currentAudioPos);
                audioListView.requestFocus();
                break;

            case OPTION_HQ:
                titleTextView.setText("Resolutions");
                resolutionAdapter = new PlayerOptionsAdapter(requireContext(), resolutionList, currentHQPos);
                resolutionListView.setAdapter(resolutionAdapter);
                resolutionListView.setVisibility(View.VISIBLE);
                resolutionListView.setSelection(currentHQPos);
                resolutionListView.requestFocus();
                break;
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by back press or outside touch, not after
        // a click's dismiss; the listener is told before the default handling.
        listener.onDialogCancelled();
        super.onCancel(dialog);
    }

    /**
     * Implemented by the host to apply a choice; each index is the zero-based row position in the
     * list that was shown.
     */
    public interface PlayerOptionsSelectedListener {
        void onSubtitleSelected(int subPos);
        void onResolutionSelected(int hqPos);
        void onMultiAudioSelected(int audioPos);
        void onDialogCancelled();
    }
}
