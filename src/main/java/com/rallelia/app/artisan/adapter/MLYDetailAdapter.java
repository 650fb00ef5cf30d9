/*
 * Binds a list of detail entries, each with an optional image, title and description, to list
 * rows. An image spans the screen width, and its height is scaled by the entry's own
 * height-to-width ratio. On every row bind the adapter rebuilds the public photos list from the
 * image paths of all entries. A tap on a row's image opens MLYImagerBrowserActivity with that list
 * and the row's position, so the browser can page through every entry's image. A null title,
 * description or image hides its view, so a recycled row shows nothing left over for that field.
 */
package com.rallelia.app.artisan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYImagerBrowserActivity;
import com.rallelia.app.artisan.bean.MLYDetail;
import com.rallelia.app.artisan.util.ImageCacheUtil;

import java.util.ArrayList;

public class MLYDetailAdapter extends PPBaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<MLYDetail> mItems = null;
	private String mCategory = null;
        /**
         * Image path of every entry in mItems order, nulls included, so an index here matches a
         * row position; it is rewritten on each getView call and handed to the image browser in
         * its bundle.
         */
        public  ArrayList<String> photos = new ArrayList<String>();

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The caller activity.
	 */
	public MLYDetailAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public void setItems(ArrayList items) {
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public ArrayList getItems() {
		return mItems;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.layout_listview_item_detail, parent, false);
                        holder.img=(ImageView) convertView.findViewById(R.id.img);
                        holder.title=(TextView) convertView.findViewById(R.id.title);
                        holder.des=(TextView) convertView.findViewById(R.id.des);
                        convertView.setTag(holder);
                        

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MLYDetail item = mItems.get(position);
                
                // Rebuilt from scratch so its size and order follow the current items even after
                // setItems swaps in another list.
                photos.clear();
                for(MLYDetail mld: mItems){
                    photos.add(mld.img);
                
                }
               
                if(item.img!=null){
                holder.img.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.img.getLayoutParams();
            
                 // Uses the full display width in pixels rather than the parent's width, so the
                 // image is sized as if it spans the screen.
                 WindowManager wm=(WindowManager)((mContext).getSystemService(Context.WINDOW_SERVICE));
                 int width=wm.getDefaultDisplay().getWidth();
                  // 按图片宽高比和屏幕宽度计算图片高度
                  float multiple=Float.valueOf(item.height)/Float.valueOf(item.width);
                  
                  // For example, a 600-wide, 400-high image on a 1080-pixel-wide screen gives a
                  // ratio of about 0.667 and a height of 720 pixels; the int cast truncates any
                  // fraction toward zero.
                  int   height=(int ) (Float.valueOf(width)*multiple);      
              
                  params.height = height;
              
                holder.img.setLayoutParams(params);
                
                    // A new listener is attached on every bind because it captures this call's
                    // position; a recycled view keeping an old listener would open the browser at
                    // another row's index.
                    holder.img.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View view) {
                              Intent galleryIntent = new Intent(mContext,MLYImagerBrowserActivity.class);
                              Bundle bundle = new Bundle();
                              bundle.putSerializable("photos", photos);
                              // The position travels as a string, so the receiving activity has to
                              // read it with getString.
                              bundle.putString("position",position+"");
                              galleryIntent.putExtras(bundle);
                              // The cast below requires mContext to be an Activity; the zoom-in
                              // and fade-out animations replace the default transition for this
                              // launch only.
                              mContext.startActivity(galleryIntent);
                              ((Activity)mContext).overridePendingTransition(R.anim.zoom_in ,
                                      R.anim.fade_out);

                          }
                      }); 
                ImageCacheUtil.getInstance().displayImage(holder.img, item.img, ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default ) );
               }else{
                    // GONE rather than INVISIBLE, so a row without an image collapses to its text.
                    holder.img.setVisibility(View.GONE);
                }
                if(item.title!=null){
                   
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(item.title);
                  
                }else{
                    
                         holder.title.setVisibility(View.GONE);
                  
                }
                
                 if(item.des!=null){
                    holder.des.setVisibility(View.VISIBLE);
                    holder.des.setText( (item.des));
                }else{
                    holder.des.setVisibility(View.GONE);
                    
                }
     
		return convertView;
	}

	class ViewHolder {
               ImageView img; 
               TextView  title;
               TextView  des;
            
	}

}
