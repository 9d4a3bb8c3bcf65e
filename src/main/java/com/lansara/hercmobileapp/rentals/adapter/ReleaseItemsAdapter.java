/*
 * Shows release items as rows, each with a select checkbox and a minus/plus quantity stepper. The
 * constructor records each position's starting quantity and initial selection. getView then binds
 * text and the checkbox and enables the buttons by comparing the item's current quantity with that
 * starting value. Checkbox changes write the selection back to the item, keep the checked-position
 * table up to date, and drive the select-all checkbox and select-all button supplied by the
 * caller. The minus and plus listeners change the item's quantity string and call
 * notifyDataSetChanged, so getView works out the button states again.
 */
package com.lansara.hercmobileapp.rentals.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.m.b.ReleaseItem;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldButton;
import com.lansara.hercmobileapp.util.HertzDINNextLTProBoldTxtView;
import com.lansara.hercmobileapp.util.HertzGothamNarrowBookTxtView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

public class ReleaseItemsAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private ReleaseItem currentItem = null;
	/**
	 * Keys are positions of checked rows and only true is ever stored; unchecked positions are
	 * removed, so size() equals the number of checked rows.
	 */
	private Hashtable<Integer, Boolean> checkedStates= new Hashtable<Integer, Boolean>();;
	/**
	 * Starting quantity string per position, set only in the constructor, so it stays the upper
	 * limit while the item's own quantity changes.
	 */
	private Hashtable<Integer, String> selectedQuantities= new Hashtable<Integer, String>();
	private ReleaseItemHolder holder = null;

	private WeakReference<Activity> activityRef = null;
	private CheckBox selectAllCheckBox;
	private HertzDINNextLTProBoldButton selectAllButton;

	private ArrayList<ReleaseItem> items = null;

	public ReleaseItemsAdapter(Activity activityObj,ArrayList<ReleaseItem> itemsList , CheckBox selectAllCheckBox, HertzDINNextLTProBoldButton selecctAllButton) {
		this.activityRef = new WeakReference<Activity>(activityObj);

		this.items = itemsList;
		this.selectAllCheckBox = selectAllCheckBox;
		this.selectAllButton = selecctAllButton;
		this.inflater=( LayoutInflater ) activityObj.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Seeds every position so each later lookup by position finds an entry.
		for(int index = 0 ; index <  items.size() ; index++){
			initQuantity(index);
		}

	}


	/**
	 * Must run for every index before the first bind, because getView reads
	 * selectedQuantities.get(position) with no null check. It also seeds checkedStates with the
	 * items already selected, so rows the list has not drawn count too.
	 */
	private void initQuantity(int index) {

		if(items.size()>0) {
			ReleaseItem currentItem = items.get(index);
			selectedQuantities.put(index,currentItem.getQuantity());
			if (currentItem.isSelected()) {
				checkedStates.put(index, true);
			}


		}
	}


	/**
	 * Returns the live table itself, so the caller sees later check changes and anything the
	 * caller changes affects the adapter.
	 */
	public Hashtable<Integer, Boolean> getCheckedStates(){

		return checkedStates;

	}

	@Override
	public int getCount() {
		return items.size();
	}


	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup view) {

		if(convertView==null){
			holder = new ReleaseItemHolder();

			convertView = inflater.inflate(R.layout.fragment_release_item_details, null);

			holder.selectCheckBox = (CheckBox)convertView.findViewById(R.id.select_item);
			holder.itemType = (HertzDINNextLTProBoldTxtView)convertView.findViewById(R.id.item_type);
			holder.equipName = (HertzGothamNarrowBookTxtView)convertView.findViewById(R.id.equip_name);
			holder.quantity = (HertzDINNextLTProBoldTxtView)convertView.findViewById(R.id.qty);
			holder.minusButton = (ImageButton)convertView.findViewById(R.id.minus);
			// Starts disabled on a new row; the bind below sets the final state anyway.
			holder.minusButton.setEnabled(false);

			holder.plusButton = (ImageButton)convertView.findViewById(R.id.plus);

			convertView.setTag(holder);
		}
		else{
			holder= (ReleaseItemHolder)convertView.getTag();
		}
		if(activityRef.get() != null) {
			// Attached before setChecked below. When a recycled row's box flips to this item's
			// state, the listener fires for this position and writes back that same selection,
			// leaving the row's previous item untouched.
			holder.selectCheckBox.setOnCheckedChangeListener(new ItemCheckedListener(position, activityRef.get()));

			holder.minusButton.setOnClickListener(new DecrementClickListener(position));
			holder.plusButton.setOnClickListener(new IncrementClickListener(position));


		}

		if(items.size()>0) {
			currentItem  = null;
			currentItem = items.get(position);

			holder.itemType.setText(currentItem.getItemType());
			holder.equipName.setText(currentItem.getEquipName());
			holder.quantity.setText(currentItem.getQuantity());

			holder.selectCheckBox.setChecked(currentItem.isSelected());

			// The quantity may be lowered from its initial value down to 1, but never raised above it
			if(selectedQuantities.get(position).equalsIgnoreCase("1")){
				holder.minusButton.setBackgroundResource(R.drawable.minus_disabled_btn);
				holder.plusButton.setBackgroundResource(R.drawable.plus_disabled_btn);
				holder.minusButton.setEnabled(false);
				holder.plusButton.setEnabled(false);
			}else{

				// Example: starting quantity 5 and current quantity 5, so the value can only go
				// down: minus on, plus off.
				if(!selectedQuantities.get(position).equalsIgnoreCase("1") && selectedQuantities.get(position).equalsIgnoreCase(currentItem.getQuantity())){

					holder.minusButton.setBackgroundResource(R.drawable.minus_enabled_btn);
					holder.plusButton.setBackgroundResource(R.drawable.plus_disabled_btn);
					holder.minusButton.setEnabled(true);
					holder.plusButton.setEnabled(false);
				}else{


					// Example: starting quantity 5 and current quantity 3, so both directions are
					// allowed. Quantity strings must parse as decimal integers, or Integer.valueOf
					// throws NumberFormatException.
					if(Integer.valueOf(currentItem.getQuantity()) > 1 && Integer.valueOf(currentItem.getQuantity()) < Integer.valueOf(selectedQuantities.get(position))){
						holder.minusButton.setBackgroundResource(R.drawable.minus_enabled_btn);
						holder.plusButton.setBackgroundResource(R.drawable.plus_enabled_btn);
						holder.minusButton.setEnabled(true);
						holder.plusButton.setEnabled(true);
					}else{

						// Example: starting quantity 5 and current quantity 1, so the value can
						// only go back up: minus off, plus on.
						if(!selectedQuantities.get(position).equalsIgnoreCase("1") && Integer.valueOf(currentItem.getQuantity()) == 1 ){
							holder.minusButton.setBackgroundResource(R.drawable.minus_disabled_btn);
							holder.plusButton.setBackgroundResource(R.drawable.plus_enabled_btn);
							holder.minusButton.setEnabled(false);
							holder.plusButton.setEnabled(true);
						}
					}
				}

			}
		}

		return convertView;
	}


	public class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener{

		int position ;
		public ItemCheckedListener(int position, Activity activity) {

			this.position = position;

		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {


			if(isChecked) {
				checkedStates.put(position, isChecked);

				ReleaseItem item = items.get(position);
				item.setSelected(isChecked);
				items.set(position, item);
				// Since keys are distinct positions, a table as large as the list means every row
				// is checked; for example, 3 of 3 checks the select-all box.
				if(checkedStates.size() == items.size()){
					selectAllCheckBox.setChecked(true);
				}
				// The select-all button turns yellow as soon as any row is checked.
				selectAllButton.setBackgroundColor(activityRef.get().getResources().getColor(R.color.yellow));
			}
			else {
				checkedStates.remove(position);
				ReleaseItem item = items.get(position);
				item.setSelected(isChecked);
				items.set(position, item);
				// Unchecking any row clears the select-all box, because the list is no longer
				// fully selected.
				selectAllCheckBox.setChecked(false);

				// The button falls back to its default style only when no row remains checked.
				if(checkedStates.size() == 0	){
					selectAllButton.setBackgroundResource(R.drawable.acct_edittextstyle);
				}
			}

		}
	}

	public class IncrementClickListener implements View.OnClickListener{


		int position;
		public IncrementClickListener(int position){
			this.position = position;

		}

		@Override
		public void onClick(View view) {
			// Adds one to the item's quantity and shows it. notifyDataSetChanged rebinds the rows,
			// so a step from 4 to 5 with a starting quantity of 5 turns plus off again.
			int oldVal  = Integer.valueOf(items.get(position).getQuantity());
			int originalQty = Integer.valueOf(holder.quantity.getText().toString());

			items.get(position).setQuantity(String.valueOf(oldVal+1));
			holder.quantity.setText(String.valueOf(oldVal+1));
			notifyDataSetChanged();
		}

	}

	public class DecrementClickListener implements View.OnClickListener{

		int position;
		public DecrementClickListener(int position){
			this.position = position;


		}

		@Override
		public void onClick(View view) {
			int oldVal  = Integer.valueOf(items.get(position).getQuantity());
			int newVal = oldVal-1;
			// Example: current quantity 2 gives newVal 1, which disables minus and stores 1.
			// Current quantity 1 gives newVal 0, which returns with nothing changed, so the
			// quantity never drops below 1.
			if(newVal <= 1){
				if(newVal == 1){
					holder.minusButton.setBackgroundResource(R.drawable.minus_disabled_btn);
					holder.minusButton.setEnabled(false);
				}else{
					return;
				}

			}

			// After any decrement the value is below what it was, so plus is enabled again.
			holder.plusButton.setBackgroundResource(R.drawable.plus_enabled_btn);
			holder.plusButton.setEnabled(true);

			items.get(position).setQuantity(String.valueOf(oldVal-1));
			holder.quantity.setText(String.valueOf(oldVal-1));
			notifyDataSetChanged();
		}

	}

	/**
	 * Nested in the adapter, so the adapter and its listeners use these private fields directly.
	 */
	public static class ReleaseItemHolder {

		private  CheckBox selectCheckBox;
		private HertzDINNextLTProBoldTxtView itemType;
		private HertzGothamNarrowBookTxtView equipName;
		private HertzDINNextLTProBoldTxtView quantity;
		private ImageButton minusButton;
		private ImageButton plusButton;
	}

}
