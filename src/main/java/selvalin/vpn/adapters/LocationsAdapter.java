/*
 * Shows server clusters in a RecyclerView, one row per cluster with its name and a flag drawable
 * that AppUtils looks up from that name. Rows are inflated from locations_item and bound by
 * position. Tapping a row passes the displayed name and flag to the ClusterListener given at
 * construction.
 */
package selvalin.vpn.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

import java.util.List;

import selvalin.vpn.R;
import selvalin.vpn.utilities.AppUtils;

public class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.ClusterViewHolder> {

    private Context context;
    private List<InitResponse.Cluster> clusters;
    private ClusterListener listener;

    public static interface ClusterListener {
        public void onClusterSelected(String clusterName, Drawable flag);
    }

    public LocationsAdapter(Context context, List<InitResponse.Cluster> clusters, ClusterListener listener) {
        this.context = context;
        // The list is kept by reference rather than copied, so getItemCount and binding always
        // read its current contents.
        this.clusters = clusters;
        this.listener = listener;
    }

    @Override
    public ClusterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself, while passing the
        // parent still applies its layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.locations_item, parent, false);
        return new ClusterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ClusterViewHolder holder, int position) {
        InitResponse.Cluster cluster = clusters.get(position);
        holder.name.setText(cluster.getName());
        holder.flag.setImageDrawable(AppUtils.getFlagDrawable(cluster.getName()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The name and flag are read back from the holder's views rather than from the
                    // bound cluster, so the callback gets what the row currently shows after
                    // recycling.
                    listener.onClusterSelected(holder.name.getText().toString(), holder.flag.getDrawable());
            }
        });
    }

    @Override
    public int getItemCount() {
        return clusters.size();
    }

    static class ClusterViewHolder extends RecyclerView.ViewHolder {
        ImageView flag;
        TextView name;

        public ClusterViewHolder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.flag);
            name = itemView.findViewById(R.id.cluster);
        }
    }

}
