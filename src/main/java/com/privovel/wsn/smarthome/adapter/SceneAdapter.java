/*
 * Feeds a grid of scenes read live from the shared MinaHelper, with an optional trailing 添加 cell.
 * The adapter keeps no copy of the scenes: getCount, getItem and getView each call getSceneList
 * again. The helper's list therefore must not change between a count and the binds unless
 * notifyDataSetChanged is called. Each scene cell's text colour and picture depend on whether its
 * name equals the helper's current scene for the current home.
 */
package com.privovel.wsn.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.obj.SceneItemObj;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.util.List;

// 场景界面适配器
public class SceneAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Taken once, when the adapter is built, so it keeps the helper instance that SmartHomeApp
     * returned at that time.
     */
    MinaHelper intance = SmartHomeApp.getIntanceHelper();

    public SceneAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // When the permission message is empty, one extra slot is added at index size for the 添加
        // cell; a non-empty message leaves it out, so three scenes give a count of 4 or 3.
        String ops = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.ADD_SCENE);
        if (StringUtils.isEmpty(ops)) {// 增加场景按钮的权限
            return intance.getSceneList().size() + 1;
        } else {
            return intance.getSceneList().size();
        }
		
    }

    @Override
    public SceneItemObj getItem(int position) {
        // Valid only for scene positions; at the 添加 slot the index equals the list size and get
        // would throw.
        return intance.getSceneList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when scenes are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Cells are recycled, and their child views are kept in a ViewHolder on the tag.
        if (convertView == null) {
            // 创建一个新的对象封装
            viewHolder = new ViewHolder();
            // 实例化子控件并封装
            convertView = inflater.inflate(R.layout.gridview_item, null);
            viewHolder.sceneImage = (ImageView) convertView
                    .findViewById(R.id.scene_item_image);
            viewHolder.sceneName = (TextView) convertView
                    .findViewById(R.id.scene_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The slot one past the last scene is the 添加 cell, which exists only when getCount added
        // it.
        if (intance.getSceneList().size() == position) {
            // 添加按钮设置背景图片
            viewHolder.sceneImage
                    .setBackgroundResource(R.drawable.model_add_on);
            viewHolder.sceneName.setTextColor(context.getResources().getColor(
                    R.color.white));
            viewHolder.sceneName.setText("添加");
        } else {
            List<SceneItemObj> scenes = intance.getSceneList();
            SceneItemObj obj = scenes.get(position);
            String sceneName = obj.getSceneName();
            viewHolder.sceneName.setText(sceneName);
            // Looked up on every bind for the current home id, so the highlight follows the helper
            // without any extra state here.
            String currentMode = intance.getCurrentSceneName(intance.getHomeId());
            // Scene names must be non-null because equals is called on them; the current scene
            // gets green text and every other scene the textscenen colour.
            if (sceneName.equals(currentMode)) {
                viewHolder.sceneName.setTextColor(context.getResources()
                        .getColor(R.color.green));
            } else {
                viewHolder.sceneName.setTextColor(context.getResources()
                        .getColor(R.color.textscenen));
            }
            // Seven fixed scene names each have their own pair of pictures, and any other name
            // uses the model_default pair; the current scene shows the _off picture and every
            // other scene the _on picture.
            if (sceneName.equals("就餐模式")) {
                if (sceneName.equals(currentMode)) {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_repast_off);
                } else {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_repast_on);
                }
            } else if (sceneName.equals("居家模式")) {
                if (sceneName.equals(currentMode)) {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_athome_off);
                } else {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_athome_on);
                }
            } else if (sceneName.equals("离家模式")) {
                if (sceneName.equals(currentMode)) {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_outhome_off);
                } else {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_outhome_on);
                }
            } else if (sceneName.equals("起床模式")) {
                if (sceneName.equals(currentMode)) {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_getup_off);
                } else {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_getup_on);
                }
            } else if (sceneName.equals("睡眠模式")) {
                if (sceneName.equals(currentMode)) {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_sleep_off);
                } else {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_sleep_on);
                }
            } else if (sceneName.equals("影院模式")) {
                if (sceneName.equals(currentMode)) {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_movie_off);
                } else {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_movie_on);
                }
            } else if (sceneName.equals("烛光模式")) {
                if (sceneName.equals(currentMode)) {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_candle_off);
                } else {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_candle_on);
                }
            } else {
                if (sceneName.equals(currentMode)) {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_default_off);
                } else {
                    viewHolder.sceneImage
                            .setBackgroundResource(R.drawable.model_default_on);
                }
            }
        }
        return convertView;
    }

    /**
     * Holds a scene cell's picture and name views between binds.
     */
    public class ViewHolder {
        // 封装子界面的存放
        ImageView sceneImage;
        TextView sceneName;
    }
}
