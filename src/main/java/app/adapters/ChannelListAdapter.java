/*
 * Shows channels parsed from a JSONArray, each with a name and a logo, and starts the login flow
 * for the channel tapped. The constructor parses names and logo URLs into two parallel lists once.
 * A click reads the raw JSON entry at the same index, so the array must keep its order for as long
 * as the adapter is used.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {

    /**
     * appNames and appLogoUrls are filled together in loadChannels, so index i in each refers to
     * channel i. getItemCount counts appNames.
     */
    private List<String> appNames = new ArrayList<>();
    private List<String> appLogoUrls = new ArrayList<>();
    private Typeface typeface;
    private ImageLoader imageLoader;
    private Context context;
    private JSONArray channels;
    private String loginUrl;
    private String loginSource;

    public ChannelListAdapter(Context context, JSONArray channels, String loginUrl, String loginSource) {
        this.context = context;
        this.channels = channels;
        this.loginUrl = loginUrl;
        this.loginSource = loginSource;
        this.imageLoader = new ImageLoader(context);
        this.typeface = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
        loadChannels();
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_list_single_item, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChannelViewHolder holder, final int position) {
        holder.title.setTypeface(typeface);
        holder.title.setText(appNames.get(position));
        // The logo edge is 64 density-independent pixels converted to physical pixels, for example
        // 192 at density 3.0, and is used for both width and height.
        int logoSize = (int) (64 * context.getResources().getDisplayMetrics().density);

        imageLoader.enqueueLoad(holder.icon, Utils.getFileNameWithoutExtension(appLogoUrls.get(position)),
                appLogoUrls.get(position), 0, logoSize, logoSize, 292, true, R.drawable.appicon,
                true);

        // position is captured at bind time and handed to login when the row is tapped.
        ClickBinder.bind(holder.itemView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return appNames.size();
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageThumbLayout icon;
        TextView title;

        ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageThumbLayout) itemView.findViewById(R.id.ic_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            icon.setAdjustViewBounds(true);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Reads the channel's JSON at click time. AppUiUtils.resetLockState runs before the auth_type
     * check, so it also runs for channels without auth_type, and those then open nothing. JSON
     * errors are printed and the tap has no further effect.
     */
    private void login(int position) {
        try {
            JSONObject appData = channels.getJSONObject(position);
            AppUiUtils.resetLockState();
            if (appData.has("auth_type")) {
                DronaLoginActivity.navigateByAuthType(appData, context, loginUrl, loginSource);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsing stops at the first element that is not a JSON object, so only the channels before it
     * are shown. A missing app_name gives an empty name. The logo prefers the xxhdpi entry of
     * app_logo and otherwise takes xhdpi, which gives an empty string when absent; the URL is also
     * empty when app_logo is missing or is not an object.
     */
    private void loadChannels() {
        try {
            for (int i = 0; i < channels.length(); i++) {

                JSONObject appData = channels.getJSONObject(i);
                String name = "";
                if (appData.has("app_name")) {
                    name = appData.optString("app_name");
                }
                appNames.add(name);


                appData = channels.getJSONObject(i);
                String url = "";
                if (appData.has("app_logo")) {
                    JSONObject iconUrls = appData.optJSONObject("app_logo");
                    if (iconUrls != null) {
                        url = iconUrls.has("xxhdpi") ? iconUrls.optString("xxhdpi") :
                                iconUrls.optString("xhdpi");
                    }
                }
                appLogoUrls.add(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
