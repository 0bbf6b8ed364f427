package cz.dalnodex.iamdj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.dalnodex.iamdj.R;
import cz.dalnodex.iamdj.classes.Project;

import java.util.List;

/**
 * A row per stored project with its name and main genre. The adapter shows the caller's list
 * itself, so the caller changes that list and calls notifyDataSetChanged.
 */
public class ProjectsListAdapter extends ArrayAdapter<Project> {

    static class ViewHolder {
        TextView name;
        TextView genre;
    }

    private final LayoutInflater inflater;

    public ProjectsListAdapter(Context context, List<Project> items) {
        super(context, R.layout.projects_list_row, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            row = inflater.inflate(R.layout.projects_list_row, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) row.findViewById(R.id.textViewProjectName);
            holder.genre = (TextView) row.findViewById(R.id.textViewProjectGenre);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Project project = getItem(position);
        holder.name.setText(project.getName());
        holder.genre.setText(project.getGenre());
        return row;
    }
}
