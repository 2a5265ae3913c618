/*
 * Shows ExamProgress rows in a RecyclerView and routes a tap by the row's type string. Favourites
 * and challenge-bank rows go to the host EHActivity's start methods. Any other type is stored as
 * the bank type before the exam settings screen opens. Each row shows its title and how many
 * answers it holds. The list is read on every bind and count, so whoever changes it must notify
 * the adapter.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.drivingtest.R;
import com.bravivio.drivingtest.activity.EHActivity;
import com.bravivio.drivingtest.activity.ESActivity;

import java.util.List;

import model.ExamProgress;
import preferences.PreferenceStore;

/**
 * The home list: the regular test, favourites and the challenge bank.
 */
public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final EHActivity activity;
    private final List<ExamProgress> items;

    public QuestionListAdapter(EHActivity activity, List<ExamProgress> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder is an anonymous subclass with no fields, so onBindViewHolder looks up the
        // row's text views by id on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.question_row, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ExamProgress item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.row_answered))
                .setText(activity.getString(R.string.answered, item.getAnswers().size()));
        // The listener captures this position's item, and rebinding replaces it, so a recycled row
        // opens the item it now shows.
        holder.itemView.setOnClickListener(v -> open(item));
    }

    @Override
    public int getItemCount() { return items.size(); }

    private void open(ExamProgress item) {
        if ("FAVORITE".equals(item.getType())) {
            activity.startFavorites();
        } else if ("CHALLENGE_BANK".equals(item.getType())) {
            activity.startChallengeBank();
        } else {
            // The bank type is written before the settings screen starts, so that screen and the
            // ones after it read the tapped row's type.
            PreferenceStore.getInstance(activity).setBankType(item.getType());
            Intent intent = new Intent(activity, ESActivity.class);
            // Progress is passed as a Serializable extra only when it holds answers; a row with
            // none opens the settings screen without the extra.
            if (!item.getAnswers().isEmpty()) intent.putExtra("EXAM_PROGRESS", item);
            activity.startActivity(intent);
        }
    }
}
