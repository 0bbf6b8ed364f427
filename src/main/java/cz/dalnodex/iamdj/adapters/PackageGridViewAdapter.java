/*
 * Fills a grid of MusicPackage cards from a list, showing name, description, a new badge, a price
 * label, a thumbnail and a button whose text depends on whether the package is already stored
 * locally. The local check goes through MyApp.mPackagesDataSource by package id, and the thumbnail
 * is loaded through MyApp.mImageLoader. Every bind sets each varying property in both branches, so
 * recycled cells do not keep values from an earlier package.
 */
package cz.dalnodex.iamdj.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dalnodex.iamdj.MyApp;
import cz.dalnodex.iamdj.R;
import cz.dalnodex.iamdj.classes.MusicPackage;

import java.util.ArrayList;

public class PackageGridViewAdapter extends ArrayAdapter<MusicPackage> {

	
	/**
	 * Holds the views of one grid cell and is stored as the cell's tag, so recycling skips
	 * findViewById.
	 */
	static class RecordHolder {
		TextView txtTitle;
		TextView txtDesc;
		ImageView imageBackgroundNew;
		TextView textViewNew;
		ImageView imageItem;
		TextView txtDollarPrice;
		TextView txtBuyNow;
	}
	
	Context context;

	private final LayoutInflater inflater;

	public PackageGridViewAdapter(Context context, ArrayList<MusicPackage> data) {
		super(context, R.layout.package_row_grid, data);
		// The context must be an Activity, since it is cast to one to get its inflater; any other
		// Context fails here with a ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
		this.context = context;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;

		if (row == null) {
			row = inflater.inflate(R.layout.package_row_grid, parent, false);
			holder = new RecordHolder();
			holder.txtTitle = (TextView) row.findViewById(R.id.textViewHeader);
			holder.txtDesc = (TextView) row.findViewById(R.id.textViewPackageText);
			holder.imageItem = (ImageView) row.findViewById(R.id.imageViewPackageImage);
			holder.txtDollarPrice = (TextView) row.findViewById(R.id.textViewDollarPrice);
			holder.txtBuyNow = (TextView) row.findViewById(R.id.imageButtonBuyNow);
			holder.imageBackgroundNew = (ImageView) row.findViewById(R.id.imageViewNew);
			holder.textViewNew = (TextView) row.findViewById(R.id.textViewNew);
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		MusicPackage item = getItem(position);

		// Type 1 selects the sample row background; every other type value uses the new project
		// background.
		if (item.getType() == 1) {
			row.setBackgroundResource(R.drawable.sample_row_background);
		} else {
			row.setBackgroundResource(R.drawable.new_project_background);
		}

		holder.txtTitle.setText(item.getName());
		holder.txtDesc.setText(item.getDesc());

		// The badge and its background are hidden when the flag is null or 0 and shown for any
		// other value.
		if (item.getNew() == null || item.getNew() == 0) {
			holder.textViewNew.setVisibility(View.GONE);
			holder.imageBackgroundNew.setVisibility(View.GONE);
		} else {
			holder.textViewNew.setVisibility(View.VISIBLE);
			holder.imageBackgroundNew.setVisibility(View.VISIBLE);
		}		
		
		// A price of 0 is shown as FREE; other values are prefixed with a dollar sign and a space.
		if (item.getPriceUsd() == 0) {
			holder.txtDollarPrice.setText("FREE");
		} else {
			holder.txtDollarPrice.setText("$ " + item.getPriceUsd());
		}
		
	    String url = item.getImage_small();
	    // A null or empty small image address is replaced by one built from the package id.
	    if(TextUtils.isEmpty(url)){
	    	url = "http://packages.example/_api/api_v2.php?image_small=" + item.getId();
	    }
	    
	    // A non-null lookup result means the package is already stored locally, so the button
	    // switches to the downloaded label and color.
	    if(MyApp.mPackagesDataSource.getPackageByID(item.getId()) != null){
	    	holder.txtBuyNow.setText(R.string.downloaded);
	    	holder.txtBuyNow.setBackgroundColor(context.getResources().getColor(R.color.already_downloaded));
	    	
		} else {
			holder.txtBuyNow.setText(context.getString(R.string.detail));
			holder.txtBuyNow.setBackgroundResource(R.drawable.buy_package_background);
		}
		
		MyApp.mImageLoader.displayImage(url, holder.imageItem);

		return row;

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
