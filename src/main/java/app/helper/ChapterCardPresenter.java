/*
 * Builds and binds leanback cards for ListItem entries, each a focusable RelativeLayout holding an
 * ImageCardView and a QTextView caption. Setters for card size, align rule and text size change
 * fields that are read later: align rule and text size only when a holder is created, and card
 * size at creation and on every bind. onBindViewHolder finds the two children by index, so it
 * depends on the order onCreateViewHolder adds them. The card whose position equals the stored
 * "select_key" value is highlighted.
 */
package app.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.zenlator.qurantv.R;
import com.zenlator.qurantv.Utility.QTextView;

import model.ListItem;

public class ChapterCardPresenter extends Presenter {
    /**
     * Static, so it is shared by every presenter and is replaced by each constructor and by each
     * onCreateViewHolder call.
     */
    static Context context;
    float density;
    /**
     * Stays 0 until setAlignRule is called; onCreateViewHolder passes it straight to addRule.
     */
    private int alignRule;
    /**
     * Stays 0 until setTextSize is called and is applied only to captions created afterwards.
     */
    private int textSize;
    /**
     * Each presenter has its own size, which the constructor sets to 280 by 150.
     */
    private int cardWidth = 280;
    private int cardHeight = 150;

    /**
     * Keeps the root layout so binding can reach child 0, the ImageCardView, and child 1, the
     * QTextView.
     */
    static class CardViewHolder extends Presenter.ViewHolder {
        private RelativeLayout layout;

        public CardViewHolder(View view) {
            super(view);
            this.layout = (RelativeLayout) view;
        }
    }

    public ChapterCardPresenter(Context newContext) {
        cardWidth = 280;
        cardHeight = 150;
        context = newContext;
        // Kept for the fallback size that setCardSize computes from screen density.
        this.density = newContext.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // A null item leaves the recycled view showing whatever it was last bound to.
        if (item != null) {
            ListItem listItem = (ListItem) item;
            RelativeLayout relativeLayout = ((CardViewHolder) viewHolder).layout;
            // The list position is stored as the view's tag so other code can read it from the
            // view.
            relativeLayout.setTag(listItem.position);
            QTextView qTextView = (QTextView) relativeLayout.getChildAt(1);
            qTextView.setText(listItem.title);
            ImageCardView mainImageLayout = (ImageCardView) relativeLayout.getChildAt(0);
            mainImageLayout.setMainImage(listItem.image);
            // Reads cardWidth and cardHeight at bind time, so a later setCardSize takes effect on
            // the next bind.
            mainImageLayout.setMainImageDimensions(cardWidth, cardHeight);
            // The stored selection is highlighted, all other cards stay white
            int selectedId = PreferenceStore.getInt("select_key", 0);
            // With nothing stored the default is 0, so the card at position 0 is highlighted.
            if (listItem.position == selectedId) {
                mainImageLayout.setBackgroundColor(context.getResources().getColor(R.color.background_highlight));
                qTextView.setBackgroundColor(context.getResources().getColor(R.color.background_highlight));
            } else {
                mainImageLayout.setBackgroundColor(Color.WHITE);
                qTextView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Nothing is released here; images and colours are overwritten on the next bind.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        Context parentContext = viewGroup.getContext();
        // Reassigns the shared static context to the parent's context.
        context = parentContext;
        ImageCardView cardView = new ImageCardView(parentContext);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardView.setTitleText("");
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setBackgroundColor(context.getResources().getColor(R.color.material_grey_50));
        QTextView qTextView = new QTextView(context);
        qTextView.setTextColor(Color.BLACK);
        qTextView.setFocusable(false);
        qTextView.setFocusableInTouchMode(false);
        qTextView.setTextSize(this.textSize);
        qTextView.setGravity(Gravity.CENTER);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setFocusable(true);
        relativeLayout.setClickable(true);
        relativeLayout.setBackgroundColor(Color.WHITE);
        // Undoes the focusable flag set above, so the enclosing RelativeLayout, which is focusable
        // and clickable, takes focus instead of the image card.
        cardView.setFocusable(false);
        // A generated id is needed so the BELOW rule can point at this card.
        cardView.setId(View.generateViewId());
        relativeLayout.addView(cardView);
        RelativeLayout.LayoutParams layoutParams;

        // Rule 3 places the text below the card, using the card's width
        if (this.alignRule == RelativeLayout.BELOW) {
            // The caption gets the card width from creation time, so a later setCardSize does not
            // resize existing captions.
            layoutParams = new RelativeLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(this.alignRule, cardView.getId());
            qTextView.setTypeface(Typeface.DEFAULT);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The one-argument addRule applies the rule to the parent, not to the card.
            layoutParams.addRule(this.alignRule);
        }
        qTextView.setLayoutParams(layoutParams);
        relativeLayout.addView(qTextView);
        return new CardViewHolder(relativeLayout);
    }

    /**
     * A positive width makes the given height be used as is, even if it is zero or negative.
     */
    public void setCardSize(int width, int height) {
        if (width > 0) {
            cardWidth = width;
            cardHeight = height;
            return;
        }
        // The fallback ignores the height argument and scales 280 by 200 by half the density:
        // density 2.0 gives 280 by 200, and density 1.5 gives 210 by 150.
        cardWidth = (int) ((this.density / 2.0f) * 280.0f);
        cardHeight = (int) ((this.density / 2.0f) * 200.0f);
    }

    /**
     * Only holders created after this call use the new rule.
     */
    public void setAlignRule(int alignRule) {
        this.alignRule = alignRule;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
