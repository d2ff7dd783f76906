/*
 * Shows the members under the VIP node as rows of a RecyclerView, and while binding each row
 * checks that member's reader profile. onBindViewHolder sets the name at once, then reads the
 * profile under Lectores one time. For a VIP account it compares the stored salaVIP time with
 * today and, after 30 days, deletes the member's entry under UsuariosVIP, which makes the list's
 * owner reload. The same answer loads the profile photo with Picasso into the holder, as long as
 * the holder still shows the same position.
 */
package com.fennoria.hogwartsbooksv2.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Common.Common;
import com.fennoria.hogwartsbooksv2.Models.UsersVIP;
import com.fennoria.hogwartsbooksv2.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UsersVIPAdapter extends RecyclerView.Adapter<UsersVIPAdapter.UsersVIPViewHolder> {

    /**
     * The context inflates rows and shows toasts; mData is kept as passed in, so its size is the
     * row count and every bind reads from it.
     */
    private Context mContext;
    private List<UsersVIP> mData;

    public UsersVIPAdapter(Context mContext, List<UsersVIP> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public UsersVIPViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params of row_members_vip apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_members_vip, parent, false);

        return new UsersVIPViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UsersVIPViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The name is set before the network read, so it does not wait for the profile.
        holder.tv_name.setText("@" + mData.get(position).getUname());

        // A new one-time read starts on every bind, so scrolling a row back into view reads the
        // profile again and may run the expiry check again.
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child(Common.NODO_LECTORES)
                .child(mData.get(position).getUserId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing profile leaves the row with only its name and whatever photo
                        // the recycled view last showed.
                        if (snapshot.exists()) {
                            if (snapshot.child("account").exists()) {
                                // The value is turned into text, so a missing account reads as
                                // "null" and fails the VIP test.
                                String accountType = "" + snapshot.child("account").getValue();
                                if (accountType.equals("VIP")) {

                                    //Vamos recuperar salaVIP en tipo milisegundos
                                    String salaVIPMilisegundos = "" + snapshot.child("salaVIP").getValue();
                                    long milisegundos = System.currentTimeMillis();//recuperamos tiempo actual
                                    //convertimos los tiempos milisegundos a dd mm yyyy
                                    SimpleDateFormat formatoFecha = new SimpleDateFormat("dd MM yyyy");
                                    // Formatting with a day-level pattern and parsing back drops
                                    // the time of day, so both dates fall at midnight in the
                                    // default time zone and the difference counts calendar days.
                                    String fechaVencimiento = formatoFecha.format(Long.parseLong(salaVIPMilisegundos));//recuperamos sala vip
                                    String fechaActual = formatoFecha.format(milisegundos);//recuperamos tiempo y fecha actual

                                    //calcula fecha actual menos fecha de sala VIP
                                    try {
                                        Date date1 = formatoFecha.parse(fechaActual);
                                        Date date2 = formatoFecha.parse(fechaVencimiento);

                                        // Today minus the salaVIP day: positive once that day is
                                        // past, negative if it lies ahead.
                                        long timeDiference = date1.getTime() - date2.getTime();//obtenemos milisegundos de diferencia
                                        //Vamos a convertir los milisegundos a dias
                                        long dias = TimeUnit.DAYS.convert(timeDiference, TimeUnit.MILLISECONDS);
                                        int daysValue = Integer.parseInt(String.valueOf(dias));
                                        // Example: salaVIP 12 days ago gives dias 12 and 30 - 12 =
                                        // 18 days left, so the member stays; 30 or more days ago
                                        // leaves 0 or less and the entry is removed; a future
                                        // salaVIP makes dias negative and leaves more than 30.
                                        int diasDeExpiracion = 30;
                                        //Restamos los dias transcurridos a los 30 dias; si le quedan se mostrara en la sala VIP, si no se le quitara de la sala VIP
                                        int diasRestantes = diasDeExpiracion - daysValue;
                                        //Si ya no le quedan dias, se elimina de la sala VIP
                                        if (diasRestantes <= 0) {
                                            // The entry is keyed by getUid, while the profile was
                                            // read by getUserId; removing it changes UsuariosVIP,
                                            // so the listener in MembersVIPFragment fires and
                                            // rebuilds the list without this member.
                                            mDatabase.child(Common.NODO_USERS_VIP)
                                                    .child(mData.get(position).getUid())
                                                    .removeValue();
                                        } else {
                                            Log.e("TAG", "A\u00fan no expira su membres\u00eda.");
                                        }

                                    } catch (ParseException e) {
                                        // A parse failure skips only the expiry check; the photo
                                        // code below still runs.
                                        e.printStackTrace();
                                    }

                                }
                            }

                            // Runs for every existing profile, VIP or not; a missing image becomes
                            // the text "null" through string concatenation. A late answer for a
                            // holder since bound to another row leaves its photo alone.
                            String profilePhoto = "" + snapshot.child("image").getValue();
                            if (holder.getAdapterPosition() != position) return;

                            try {
                                // If Picasso throws while the request is being set up, the bundled
                                // perfil image is loaded instead.
                                Picasso.get().load(profilePhoto).into(holder.img_user);
                            } catch (Exception e) {
                                Picasso.get().load(R.drawable.perfil).into(holder.img_user);
                            }

                        }
                    }

                    // A cancelled read leaves the row with its name only.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        // The listener keeps the position from this bind and toasts that member's name.
        holder.itemView.setOnClickListener(v -> {
            Toast.makeText(mContext, "" + mData.get(position).getUname(), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Caches the views of row_members_vip, looked up once for each created row view.
     */
    public class UsersVIPViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        CircleImageView img_user;
        ImageView bg_user;

        public UsersVIPViewHolder(@NonNull View itemView) {
            super(itemView);
            img_user = itemView.findViewById(R.id.imgUserVIP);
            tv_name = itemView.findViewById(R.id.txtUserVIP);
            bg_user = itemView.findViewById(R.id.bg_user_vip);

        }
    }
}
