/*
 * Lists subcategory names and, on a tap, opens ListaProdotti for that entry. It passes the macro
 * id, the name given as _cat under "nome_macro", and the tapped entry's id. Rows are recycled
 * through a ViewHolder, and the position travels to the click handler in a keyed tag on the row
 * layout.
 */
package it.jalvelix.bio;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ListSubsAdatper extends BaseAdapter {

	ArrayList<String> ids;
	ArrayList<String> cats;

	int height;
	int width;
	int siz;

	String macro;
	String cat;

	Context c;

	/**
	 * ids and the names in ca are parallel lists; getCount uses ids.
	 */
	public ListSubsAdatper(ArrayList<String> i, ArrayList<String> ca,
			Context _c_, int w, String mcr, String _cat) {

		ids = i;
		cats = ca;
		c = _c_;
		width = w;
		macro = mcr;
		cat = _cat;

	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(R.layout.item_categoria, null);
			holder = new ViewHolder();

			holder.lay = (LinearLayout) convertView
					.findViewById(R.id.categoria_);

			holder.nome = (TextView) convertView
					.findViewById(R.id.nome_cat_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nome.setText(cats.get(position));
		// setTag with a key requires a resource id, which is why R.string.K2 serves as the key.
		// The handler reads the position back when tapped.
		holder.lay.setTag(R.string.K2, position);

		holder.lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int pos = (Integer) v.getTag(R.string.K2);

				Intent intent = new Intent(c, ListaProdotti.class);

				intent.putExtra("idmacro", macro);
				// The category name passed to the constructor is forwarded under "nome_macro".
				intent.putExtra("nome_macro", cat);
				intent.putExtra("idcat", ids.get(pos));

				c.startActivity(intent);

			}

		});

		return convertView;
	}

	private class ViewHolder {
		public LinearLayout lay;
		public TextView nome;
	}

}
