/*
 * Shows a full-width cart row asking the user to log in. Tapping its button opens
 * FastLoginActivity with a LoginEvent tagged with CartFragment.TAG, so the login screen can tell
 * the request came from the cart. The new screen slides in with the activity_open animation.
 */
package com.evrovan.haitao.adapter.cart;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.FastLoginActivity;
import com.evrovan.haitao.adapter.AbstractViewType;
import com.evrovan.haitao.adapter.MultiTypeAdapter;
import com.evrovan.haitao.fragment.CartFragment;
import com.evrovan.haitao.pojo.LoginEvent;

public class LoginPromptDelegate extends AbstractViewType<LoginPromptDelegate.LoginHolder> implements
        View.OnClickListener {
    public static final String TAG = LoginPromptDelegate.class.getSimpleName();

    CartFragment host;

    public LoginPromptDelegate(CartFragment host) {
        this.host = host;
    }

    @Override
    public int getSpanSize() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cart_login;
    }

    @Override
    public LoginHolder createHolder(MultiTypeAdapter adapter, View view) {
        return new LoginHolder(view);
    }

    @Override
    public void bindHolder(MultiTypeAdapter adapter, LoginHolder holder, int position) {
        // The listener is set again on every bind because holders are recycled, and the delegate
        // itself handles the click.
        holder.loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The event carries the cart fragment's tag and an empty second argument. putExtra only
        // accepts it because LoginEvent is Serializable or Parcelable.
        LoginEvent loginEvent = new LoginEvent(CartFragment.TAG,"");
        Intent intent = new Intent(host.getActivity(), FastLoginActivity.class);
        intent.putExtra("event", loginEvent);
        host.getActivity().startActivity(intent);
        // Passing 0 as the exit animation means the current screen leaves without any animation.
        host.getActivity().overridePendingTransition(R.anim.activity_open, 0);
    }

    static class LoginHolder extends RecyclerView.ViewHolder {
        public TextView loginButton;

        public LoginHolder(View itemView) {
            super(itemView);
            loginButton = (TextView) itemView.findViewById(R.id.btn_login);
        }
    }
}
