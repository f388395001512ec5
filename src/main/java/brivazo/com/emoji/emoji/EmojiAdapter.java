/*
 * Supplies the cells of one emoji picker page. The page starts at a fixed emoji index and draws
 * its emoji from EmojiManager, up to PAGE_EMOJI of them, plus one trailing delete cell.
 */
package brivazo.com.emoji.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelbenor.resources.R;

/**
 * 表情适配器
 *
 */
public class EmojiAdapter extends BaseAdapter {

	private Context context;
	private int startIndex;

	public EmojiAdapter(Context mContext, int startIndex) {
		this.context = mContext;
		this.startIndex = startIndex;
	}

	@Override
	public int getCount() {
		// The +1 on each side reserves a cell for the delete icon. For example, with 30 display
		// emoji and startIndex 27, assuming PAGE_EMOJI is at least 3, the count is 4: emoji 27 to
		// 29, then the delete cell at index 30.
		return Math.min(
				EmojiManager.getDisplayCount() - this.startIndex + 1,
				EmoticonPickerView.PAGE_EMOJI + 1);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The ID is the emoji's absolute index, not its page position.
		return startIndex + position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View chatItem = LayoutInflater.from(context).inflate(
				R.layout.nim_emoji_item, null);
		ImageView imageView = (ImageView)chatItem.findViewById(R.id.imgEmoji);
		int count = EmojiManager.getDisplayCount();
		int index = startIndex + position;
		// 每页最后一格或表情结束处显示删除按钮
		if (position == EmoticonPickerView.PAGE_EMOJI || index == count) {
			imageView.setBackgroundResource(R.drawable.nim_emoji_del);
		} else if (index < count) {
			imageView.setBackgroundDrawable(EmojiManager
					.getDisplayDrawable(context, index));
		}
		return chatItem;
	}

}
