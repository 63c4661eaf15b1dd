/*
 * Shows diagnostic values in a dialog: the codebase version from manifest meta-data, a stored IP
 * address, a fixed geo-block flag, and the stored country code, state, city and language id.
 * onViewCreated loads the application info and both preference sources, then prepareDebugItems
 * fills two lists in the same order: "title -> value" strings for a ListView, and DebugItem pairs
 * for a RecyclerView through DebugAdapter. prepareDebugItems reads ai, preferenceManager and
 * ip_pref, so it must run after they are set.
 */
package com.home.tvod.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.home.tvod.R;

import java.util.ArrayList;

public class DebugDialogFragment extends DialogFragment {
    /**
     * Title/value pairs shown by the RecyclerView adapter.
     */
    ArrayList<DebugItem> debugItemList;
    DebugAdapter debugAdapter;
    private SharedPreferences ip_pref;
    /**
     * Plain "title -> value" strings shown by the ListView.
     */
    ArrayList<String> debugItems;
    ListView listView;
    RecyclerView recyclerView;
    ApplicationInfo ai;
    PreferenceManager preferenceManager;

    public DebugDialogFragment() {}

    /**
     * The title goes into the argument bundle under "title", so it is restored when the fragment
     * is re-created.
     */
    public static DebugDialogFragment newInstance(String title) {
        DebugDialogFragment dialogFragment = new DebugDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_debug, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // GET_META_DATA is needed for ai.metaData to be filled; if the package is not found,
            // ai stays null and the version row is left out.
            ai = requireContext().getPackageManager().getApplicationInfo(requireContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        preferenceManager = PreferenceManager.getPreferenceManager(requireContext());
        // The IP address is read from the private "ipPreferences" file under the key "IP", with an
        // empty string as the default.
        ip_pref = requireContext().getSharedPreferences("ipPreferences", Context.MODE_PRIVATE);

        listView = view.findViewById(R.id.list_view);
        recyclerView = view.findViewById(R.id.recycler_view);

        debugItems = new ArrayList<>();
        debugItemList = new ArrayList<>();

        prepareDebugItems();

        String[] array = new String[debugItems.size()];
        // toArray fills the pre-sized array and returns it.
        array = debugItems.toArray(array);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_selectable_list_item, array);
        listView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        debugAdapter = new DebugAdapter(debugItemList);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(debugAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog();
    }

    private void prepareDebugItems() {
        // The version row is added only when the application info was found; the pair form casts
        // the meta-data value, so it must be a String.
        if (ai != null) {
            String codebaseVer = "Codebase Version -> " + ai.metaData.get("codebase.version");
            debugItems.add(codebaseVer);
            debugItemList.add(new DebugItem("Codebase Version", (String) ai.metaData.get("codebase.version")));
        }

        String ip = "IP Address -> " + ip_pref.getString("IP", "");
        debugItems.add(ip);
        debugItemList.add(new DebugItem("IP Address", ip_pref.getString("IP", "")));

        // This row is a constant, not read from any preference.
        String geoblock = "State City Geo-block Enabled -> true";
        debugItems.add(geoblock);
        debugItemList.add(new DebugItem("State City Geo-block Enabled", "true"));

        String countrycode = "Country Code -> " + preferenceManager.getCountryCodeFromPref();
        debugItems.add(countrycode);
        debugItemList.add(new DebugItem("Country Code", preferenceManager.getCountryCodeFromPref()));

        String state = "State -> " + preferenceManager.getStateFromPref();
        debugItems.add(state);
        debugItemList.add(new DebugItem("State", preferenceManager.getStateFromPref()));

        String city = "City -> " + preferenceManager.getCityFromPref();
        debugItems.add(city);
        debugItemList.add(new DebugItem("City", preferenceManager.getCityFromPref()));

        String language = "Lang Code -> " + preferenceManager.getLanguageidFromPref();
        debugItems.add(language);
        debugItemList.add(new DebugItem("Language", preferenceManager.getLanguageidFromPref()));

    }

    /**
     * Keeps the list it is given by reference, so items added to that list later appear once the
     * adapter is notified.
     */
    public class DebugAdapter extends RecyclerView.Adapter<DebugAdapter.DebugViewHolder> {
        ArrayList<DebugItem> debugItems;

        public DebugAdapter(ArrayList<DebugItem> debugItems) {
            this.debugItems = debugItems;
        }

        @NonNull
        @Override
        public DebugViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_debug_grid_layout, parent, false);
            return new DebugViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull DebugViewHolder holder, int position) {
            DebugItem debugItem = debugItems.get(holder.getAdapterPosition());
            // Only the title is parsed as HTML, so it alone is bold; the value is appended as
            // plain text, and a null value shows as "null".
            holder.textView.setText(TextUtils.concat(HtmlCompat.fromHtml("<b>" + debugItem.title + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY), " : "
                    + debugItem.value));
        }

        @Override
        public int getItemCount() {
            // Counts the fragment's debugItemList, which is the same list onViewCreated passes to
            // the constructor.
            return debugItemList.size();
        }

        public class DebugViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public DebugViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text_view);
            }
        }
    }

    /**
     * Inner, non-static class: each instance needs an enclosing fragment.
     */
    public class DebugItem {
        String title, value;

        public DebugItem(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
