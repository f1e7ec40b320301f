/*
 * Lists the user's bound devices followed by one trailing add tile, using the base adapter's
 * multi-type mode with one layout per view type. Each device row gets a product image chosen from
 * its sub-domain, a display name, and an online or offline status, and its delete control is
 * registered for child clicks, as is the add button. A device id stored through SpUtils selects
 * the white image variant, and a nameless device with that id is renamed remotely with a marker
 * suffix that is stripped before display.
 */
package com.obroto.iliferobot.adapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.DeviceUtils;
import com.obroto.iliferobot.base.BaseQuickAdapter;
import com.obroto.iliferobot.base.BaseViewHolder;
import com.obroto.iliferobot.listener.ReNameListener;
import com.obroto.iliferobot.utils.SpUtils;

import java.util.List;

public class RobotListAdapter extends BaseQuickAdapter<ACUserDevice, BaseViewHolder> {

    private static int TYPE_ROBOT = 1;
    private static int TYPE_ADD = 2;
    private Context context;

    /**
     * Uses the list-only base constructor, so layouts come from the registered item types rather
     * than a single layout id.
     */
    public RobotListAdapter(Context context, @NonNull List<ACUserDevice> data) {
        super(data);
        addItemType(TYPE_ADD, R.layout.layout_add_image);
        addItemType(TYPE_ROBOT, R.layout.device_list_item);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // One more than the device count for the add tile, so an empty list still shows it.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position data.size() is the trailing add tile; data.get is only reached for smaller
        // positions.
        if (position < data.size()) return TYPE_ROBOT;
        else return TYPE_ADD;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            helper.addOnClickListener(R.id.iv_add_device);
        } else {
            String subDomain = data.get(position).getSubDomain();
            // A String switch needs subDomain to be non-null; unmatched sub-domains fall back to
            // the default image.
            switch (subDomain) {
                case "zacoa8":
                    helper.setImageResource(context, R.id.image_product, R.drawable.n_a8s);
                    break;
                case "zacoa9s":
                    helper.setImageResource(context, R.id.image_product, R.drawable.n_a9s);
                    break;
                case "zacov5x":
                    helper.setImageResource(context, R.id.image_product, R.drawable.n_v5x);
                    break;
                case "zacov85":
                    helper.setImageResource(context, R.id.image_product, R.drawable.n_v85);
                    break;
                case "ilifex320":
                    helper.setImageResource(context, R.id.image_product, R.drawable.n_v3x);
                    break;
                case "ilifex900":
                    helper.setImageResource(context, R.id.image_product, R.drawable.n_x900);
                    break;
                case "zacox910":
                    helper.setImageResource(context, R.id.image_product, R.drawable.n_x910);
                    break;
                case "ilifex786":
                case "ilifex787":
                    helper.setImageResource(context, R.id.image_product, R.drawable.n_x787);
                    break;
                case "ilifex785":
                    helper.setImageResource(context, R.id.image_product, R.drawable.n_x785);
                    break;
                case "ilifex800":
                    // Because && binds tighter than ||, the white image is used when the name
                    // contains the marker, or when the device id equals the stored id whatever the
                    // name is.
                    if (!TextUtils.isEmpty(data.get(position).getName()) && data.get(position).getName().contains("#0XFFFFFF") || SpUtils.getLong(context, "key_bind_white_dev_id") == data.get(position).getDeviceId()) {
                        helper.setImageResource(context, R.id.image_product, R.drawable.n_x800_white);
                    } else {
                        helper.setImageResource(context, R.id.image_product, R.drawable.n_x800);
                    }
                    break;
                default:
                    helper.setImageResource(context, R.id.image_product, R.drawable.n_x800);
                    break;
            }
            String name = data.get(position).getName();
            // A blank name falls back to the physical id; for the device matching the stored id
            // the marker is appended and sent through renameDevice, and success sets the stored id
            // to -1 so later binds stop matching.
            if (TextUtils.isEmpty(name)) {
                name = data.get(position).physicalDeviceId;
                if (SpUtils.getLong(context, "key_bind_white_dev_id") == data.get(position).getDeviceId()) {
                    name += "#0XFFFFFF";
                    DeviceUtils.renameDevice(data.get(position).getDeviceId(), name, subDomain, new ReNameListener() {
                        @Override
                        public void onSuccess() {
                            SpUtils.saveLong(context, "key_bind_white_dev_id", -1L);
                        }

                        @Override
                        public void onError(ACException error) {
                        }
                    });
                }
                // Caches the fallback on the entry so later binds of this row skip this branch.
                data.get(position).setName(name);
            }
            // The marker only steers the image choice and is removed before the name is shown.
            if (name.contains("#0XFFFFFF")) {
                name = name.replace("#0XFFFFFF","");
            }
            helper.setText(R.id.tv_name, name);
            int status = data.get(position).getStatus();
            // Status 0 counts as offline and is drawn in color_81; any other value counts as
            // online and is drawn in color_f08300.
            helper.setText(R.id.tv_status2, status == 0 ? R.string.device_adapter_device_offline : R.string.device_adapter_device_online);
            helper.setTextColor(R.id.tv_status2, status == 0 ? context.getResources().getColor(R.color.color_81) : context.getResources().getColor(R.color.color_f08300));
            helper.addOnClickListener(R.id.item_delete);
        }
    }
}
