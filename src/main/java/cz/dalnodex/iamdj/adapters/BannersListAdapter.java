/*
 * Binds a list of Banner items to rows of the banners_list_row layout, each row showing only the
 * banner image, which Glide loads from the item's image URL. Rows are recycled through a
 * ViewHolder kept in the row tag.
 */
package cz.dalnodex.iamdj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cz.dalnodex.iamdj.R;
import cz.dalnodex.iamdj.classes.Banner;

import java.util.List;

public class BannersListAdapter extends ArrayAdapter<Banner> {

private Context con;
	
	/**
	 * Caches the row's ImageView and is stored as the row tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder
    {
        ImageView banner;
        
    }
	
	private final LayoutInflater inflater;

	public BannersListAdapter(Context context, List<Banner> items) {
		super(context, R.layout.banners_list_row, items);
		this.con = context;
		inflater = LayoutInflater.from(con);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        final ViewHolder holder; 
        
        if (row == null) {
        	row = inflater.inflate(R.layout.banners_list_row, parent, false);
        	holder = new ViewHolder();
            holder.banner = (ImageView)row.findViewById(R.id.imageViewBanner);
            
            row.setTag(holder);
        } else {
        	holder = (ViewHolder) row.getTag();
        }

        Banner t = this.getItem(position);
        // Runs on every bind, including recycled rows, so the shown image follows the item at this
        // position.
        Glide.with(con).load(t.getImageUrl()).into(holder.banner);

        return row;

    }	
}
