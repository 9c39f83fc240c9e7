/*
 * Adapter of single text rows shared by all three menu levels. It holds a list of MenuOption and
 * one marked option; a row counts as marked when its value string equals the marked option's, and
 * it is drawn bold in a different colour. Taps go to one OnItemClickListener, which the owner may
 * replace at any time. The adapter never marks a tapped row itself, so the owner calls select.
 */
package com.drarenia.library.kkcamera.view.cascade;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarenia.library.kkcamera.R;

import java.util.List;

public class CascadeMenuRecyclerAdapter extends RecyclerView.Adapter<CascadeMenuRecyclerAdapter.MenuViewHolder> {
    private List<MenuOption> list;
    private LayoutInflater inflater;
    private MenuOption itemSelected;

    public interface OnItemClickListener{
        void onItemClick(MenuOption option,int position);
    }

    private OnItemClickListener onItemClickListener;

    public CascadeMenuRecyclerAdapter(List<MenuOption> list) {
        this.list = list;
    }

    public CascadeMenuRecyclerAdapter() {
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setNewData, shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and then reused.
        if(inflater == null){
            inflater = LayoutInflater.from(parent.getContext());
        }

        View rootView = inflater.inflate(R.layout.kkcamera_item_recycler_cascade_menu,parent,false);
        MenuViewHolder holder = new MenuViewHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        MenuOption option = list.get(position);
        holder.nameTextView.setText(option.getName());
        // Matching by value rather than identity lets a freshly built option mark a row, such as
        // the new ISO effect option CascadeMenu passes as its default.
        if(itemSelected != null && itemSelected.getValue().equals(option.getValue())){
            holder.nameTextView.setTextColor(Color.parseColor("#363A44"));
            holder.nameTextView.setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            holder.nameTextView.setTextColor(Color.parseColor("#474646"));
            holder.nameTextView.setTypeface(Typeface.DEFAULT);
        }

        // The listener field is read at tap time, so replacing it after binding still takes
        // effect. The position is the one from this bind, kept current because every data change
        // calls notifyDataSetChanged.
        holder.nameTextView.setOnClickListener(v -> {
            if(onItemClickListener != null){
                onItemClickListener.onItemClick(option,position);
            }
        });
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name_textView);
        }
    }

    public void setNewData(List<MenuOption> list, MenuOption itemSelect){
        // The list is kept by reference, so changes the caller later makes to it appear after the
        // next notify.
        this.list = list;
        this.itemSelected = itemSelect;
        notifyDataSetChanged();
    }

    public void select(MenuOption itemSelect){
        this.itemSelected = itemSelect;
        notifyDataSetChanged();
    }

    public MenuOption getItem(int position){
        // Returns null instead of throwing when there is no list or the index is out of range.
        if(list == null || position < 0 || position >= list.size()){
            return null;
        }
        return list.get(position);
    }

    public MenuOption getItemSelected(){
        return itemSelected;
    }

    /**
     * Returns the index of the first row whose value equals the marked one, or -1 when nothing is
     * marked, there is no list, or no row matches.
     */
    public int getItemPosition(){
        if(itemSelected == null || list == null){
            return -1;
        }

        int position = -1;
        for(int i=0;i<list.size();i++){
            MenuOption option = list.get(i);
            if(itemSelected.getValue().equals(option.getValue())){
                position = i;
                break;
            }
        }

        return position;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }
}
