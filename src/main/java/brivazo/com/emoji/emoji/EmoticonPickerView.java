/*
 * Shows EmojiManager's emoji as grid pages you can swipe through, and turns a tapped cell into a
 * key for the listener. show builds a ViewPager once. Its adapter makes one GridView per page,
 * backed by an EmojiAdapter that starts at page × PAGE_EMOJI. A tapped cell goes through
 * onCellClick, which sends either the emoji's text or "/DEL". The listener is the only state the
 * pages share with the view, and calling show again swaps it.
 */
package brivazo.com.emoji.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * Emoji pages to swipe through: 7 columns by 4 rows, 27 emoji and a delete cell a page.
 */
public class EmoticonPickerView extends LinearLayout {

    /**
     * Emoji per page. The cell right after them, index 27 of the page, is the delete cell.
     */
    static final int PAGE_EMOJI = 27;
    private static final int COLUMNS = 7;

    private ViewPager pager;
    private IEmoticonSelectedListener listener;

    public EmoticonPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * No sticker packages ship with the app, so only emoji show either way.
     */
    public void setWithSticker(boolean withSticker) {
    }

    /**
     * Builds the pages the first time; picks go to the listener given last.
     */
    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
        if (pager == null) {
            pager = new ViewPager(getContext());
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    // Ceiling division: with 28 emoji, (28 + 26) / 27 = 2 pages, and the second
                    // page starts at emoji 27.
                    return (EmojiManager.getDisplayCount() + PAGE_EMOJI - 1) / PAGE_EMOJI;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the grid itself as the page key, so a page matches
                    // only its own grid.
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    GridView grid = new GridView(getContext());
                    grid.setNumColumns(COLUMNS);
                    grid.setAdapter(new EmojiAdapter(getContext(), position * PAGE_EMOJI));
                    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int cell, long id) {
                            // The item id is taken as the emoji's index across all pages, unlike
                            // cell, which restarts on each page.
                            onCellClick(cell, (int) id);
                        }
                    });
                    container.addView(grid);
                    return grid;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * cell is the place on the page, index the emoji's (EmojiAdapter's item id).
     */
    private void onCellClick(int cell, int index) {
        if (listener == null) {
            return;
        }
        int count = EmojiManager.getDisplayCount();
        // The 28th cell of a page, or an id just past the last emoji, means delete. Any larger id
        // sends nothing.
        if (cell == PAGE_EMOJI || index == count) {
            listener.onEmojiSelected("/DEL");
        } else if (index < count) {
            listener.onEmojiSelected(EmojiManager.getDisplayText(index));
        }
    }
}
