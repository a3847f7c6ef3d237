/*
 * Shows a home-screen message card with a text and two buttons, open and ignore. Each constructor
 * inflates the card's children first, so reset can fill them later. reset recolours the card from
 * the shared theme, then copies the message data into the text view when that data is a String. A
 * click marks the message opened or ignored through the inherited extra object, then rebinds it at
 * its item and position.
 */
package com.alsatec.galleryvault.home.msg.vote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.tools.home.msg.HomeMsgLayout;
import com.alsatec.tools.theme.ThemeColorType;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeManager;
import com.fortrust.privatespace.R;

public class VoteMsgLayout extends HomeMsgLayout implements View.OnClickListener{

    private TextView messageView;
    private Button openButton;
    private Button ignoreButton;

    private String message;
    ThemeItem themeStyle;

    public VoteMsgLayout(Context context) {
        super(context);
        initViews();
    }

    @Override
    public void reset() {
        super.reset();
        applyTheme();

        // Data of any other type leaves the text from the previous bind in place.
        if (msgData.getData() instanceof String){
            message = (String) msgData.getData();
            messageView.setText(message);
        }
    }

    private void applyTheme(){
        ThemeManager manager = ThemeManager.getInstance(getContext().getApplicationContext());
        // The first call always colours the card, since themeStyle starts null; later calls
        // recolour only when syncWithToolbar reports a change against the cached toolbar theme.
        if(themeStyle == null || manager.syncWithToolbar(themeStyle)) {
            themeStyle = manager.getTheme(ThemeColorType.TOOLBAR_BG_COLOR);
            setBackgroundColor(manager.getTheme(ThemeColorType.BODY_BG_COLOR).getColor());
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.f2:
                Toast.makeText(getContext(),"you click open button",Toast.LENGTH_SHORT).show();
                extra.markOpened(getContext(),msgData);
                break;
            case R.id.es:
                Toast.makeText(getContext(),"you click ignore button",Toast.LENGTH_SHORT).show();
                extra.markIgnored(getContext(),msgData);
                break;
        }

        // Runs for every click routed here, after either mark call.
        extra.bind(item, position);
    }

    private void initViews(){

        // Inflating with this layout as the attached parent makes the children its own, so the
        // findViewById calls below must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.cf, this, true);
        messageView = (TextView) findViewById(R.id.f3);
        openButton = (Button) findViewById(R.id.f2);
        openButton.setOnClickListener(this);
        ignoreButton = (Button) findViewById(R.id.es);
        ignoreButton.setOnClickListener(this);

    }

    public VoteMsgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VoteMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
