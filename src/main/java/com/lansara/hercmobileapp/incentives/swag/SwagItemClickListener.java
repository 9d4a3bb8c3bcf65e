/*
 * Callback that receives the SwagItemView whose row was tapped.
 */
package com.lansara.hercmobileapp.incentives.swag;

public interface SwagItemClickListener {
	public abstract void onItemClick(SwagItemView v);
}
