/*
 * Hosts a CartFragment in the content container. The fragment is added only on first creation, so
 * a restored instance is reused instead of a second one being stacked on top.
 */
package com.evrovan.haitao.activity;

import android.os.Bundle;

import com.evrovan.haitao.R;
import com.evrovan.haitao.fragment.CartFragment;

public class CartActivity extends BaseActivity {
    public static final String TAG = CartActivity.class.getSimpleName();
    CartFragment cartFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // A recreated activity keeps the fragment restored under TAG.
        cartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (cartFragment != null) {
            return;
        }
        Bundle args = new Bundle();
        // The fragment gets hideback=false in its arguments; arguments are kept with the fragment
        // when it is restored.
        args.putBoolean("hideback", false);
        cartFragment = new CartFragment();
        cartFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.content, cartFragment, TAG).commit();
    }
}
