/*
 * Lists courier choices from the parallel lists ids, names, imgs and prices, together with the
 * order amount. Checking a row writes the shipping cost, total and courier id into the views and
 * static fields of ScegliCorriere, then redraws so that only the flagged row stays checked.
 * Shipping is free when amount is above 75. While ScegliCorriere.primoAvvio is 0, the first row
 * drawn is selected automatically and primoAvvio becomes 1. ScegliCorriere.scegliCorriere must
 * point to the live activity.
 */
package it.jalvelix.bio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class CorrieriAdapter extends BaseAdapter {
	ArrayList<String> ids;
	ArrayList<String> names;
	ArrayList<String> imgs;
	ArrayList<String> prices;
	boolean[] checkarry;
	int controlCheck = 0;
	double amount;
	
	 /**
	  * Position of the checked row; -1 means none is checked yet.
	  */
	 int flagged = -1;
	public CorrieriAdapter(ArrayList<String> _ids, ArrayList<String> _nms, ArrayList<String> _imgs,
			 ArrayList<String> _prcs, double am, Context _c) {
		this.ids = _ids;
		this.names = _nms;
		this.imgs = _imgs;
		this.prices = _prcs;
		this.amount = am;
	
		this.c = _c;

	}

	Context c;

	@Override
	public int getCount() {
		return ids.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder {
		public TextView nome;
		public TextView costo;
		public ImageView img;
		public CheckBox check;
		public LinearLayout row;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_corriere, null);
			holder = new ViewHolder();

			holder.nome = (TextView) convertView.findViewById(R.id.nome_corriere);
			holder.costo = (TextView) convertView.findViewById(R.id.costo_corriere);
			holder.img = (ImageView) convertView.findViewById(R.id.img_corriere);
			holder.check = (CheckBox)convertView.findViewById(R.id.check);
			holder.row = (LinearLayout) convertView.findViewById(R.id.row_corriere);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		holder.nome.setText(names.get(position));
		holder.costo.setText("€ " + prices.get(position));
		 ImageLoader.getInstance().displayImage(imgs.get(position), holder.img);
	
		// The row position is stored as the check box id so it can be compared with flagged below.
		// Recycled rows get their new position on each bind.
		holder.check.setId(position);
		holder.check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flagged = position; 
				TextView txt = (TextView) ScegliCorriere.scegliCorriere.findViewById(R.id.corrieri_costo_spedizione);
				TextView totale = (TextView) ScegliCorriere.scegliCorriere.findViewById(R.id.totale); 

				// Strictly greater, so exactly 75 still pays shipping. Example: amount 60 and
				// price "6,90" give 66.90, shown as "Totale: €66,90".
				if(amount > 75){
					ScegliCorriere.supertotalamount = amount;
					txt.setText("Costo spedizione: €0,00");
				
				
				}
				else 
				{
					txt.setText("Costo spedizione: €" + prices.get(position));
					 ScegliCorriere.supertotalamount = amount + Double.parseDouble(prices.get(position).replace(",", "."));
					 totale.setText("Totale: €" +
							     String.format(Locale.ITALIAN, "%.2f", ScegliCorriere.supertotalamount));
				
				}
				ScegliCorriere.id_corriere = ids.get(position);
				// Redraws every row, so the previously checked box is cleared by the final else
				// branch.
				notifyDataSetChanged();
			}
		});
		
		
		 // Runs only until primoAvvio is set below, so the automatic selection happens once, for
		 // the first row drawn.
		 if (ScegliCorriere.primoAvvio == 0) {
			holder.check.setChecked(true);
			TextView txt = (TextView) ScegliCorriere.scegliCorriere.findViewById(R.id.corrieri_costo_spedizione);
			TextView totale = (TextView) ScegliCorriere.scegliCorriere.findViewById(R.id.totale);
			if(amount > 75){
				
				ScegliCorriere.supertotalamount = amount;
				txt.setText("Costo spedizione: €0,00");
			
				
			
			}
			else 
			{
				txt.setText("Costo spedizione: €" + prices.get(position));
				 ScegliCorriere.supertotalamount = amount + Double.parseDouble(prices.get(position).replace(",", "."));
				 totale.setText("Totale: €" +
						     String.format(Locale.ITALIAN, "%.2f", ScegliCorriere.supertotalamount));
			
			
			}
			ScegliCorriere.id_corriere = ids.get(position);
			flagged = position; // drawn again, the row stays checked
			 ScegliCorriere.primoAvvio = 1;
		 
		}
		else if(holder.check.getId() == flagged) {
			holder.check.setChecked(true);
		}
		else{
			holder.check.setChecked(false);
		}
		 
		
		return convertView;
	}
}
