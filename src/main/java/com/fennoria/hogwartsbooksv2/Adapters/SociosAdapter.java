/*
 * Shows a list of sales partners, each row with country, name and method, and turns a tap on a row
 * into a prefilled chat link. Binding reads the partner fields from mSocios. It also attaches a
 * per-holder Firebase value listener on the signed-in reader's Lectores node, which keeps the
 * adapter-wide myName current. The click handler set up in the same bind reads myName at tap time
 * and checks with appInstallOrNot that the chat app package is present. It then starts an
 * ACTION_VIEW intent with the partner's phone and the message, or shows a toast if the package is
 * absent.
 */
package com.fennoria.hogwartsbooksv2.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fennoria.hogwartsbooksv2.Models.Socios;
import com.fennoria.hogwartsbooksv2.R;

import java.util.List;

public class SociosAdapter extends RecyclerView.Adapter<SociosAdapter.MyViewHolder> {
    Context mContext;
    List<Socios> mSocios;

    public SociosAdapter(Context mContext, List<Socios> mSocios){
        this.mContext = mContext;
        this.mSocios = mSocios;
    }

    /**
     * These are set on every bind rather than in the constructor; myName is shared by all rows and
     * holds the last name that any row's listener wrote.
     */
    FirebaseAuth mAuth;
    DatabaseReference mDatabase, data;
    String myName;

    @NonNull
    @Override
    public SociosAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.row_socios_item, parent, false);

        return new MyViewHolder(view);
    }

    /**
     * The lint suppression covers capturing position in the click listener below, which therefore
     * uses the index from this bind rather than the holder's current position.
     */
    @Override
    public void onBindViewHolder(@NonNull final SociosAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.socioPais.setText(mSocios.get(position).getPais());
        holder.socioName.setText("Socio: " + mSocios.get(position).getName());
        holder.socioMethod.setText("Método: " + mSocios.get(position).getMethod());

        // Each bind replaces the holder's value listener on the reader's node, which writes
        // myName.
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Removing the old listener first keeps a recycled holder from keeping one live
        // subscription for each earlier bind.
        if (holder.readerListener != null) holder.readerRef.removeEventListener(holder.readerListener);

        // getUid is concatenated with an empty string, so with no signed-in user the path segment
        // becomes the text null.
        holder.readerRef = mDatabase.child("Lectores").child(""+ mAuth.getUid());
        holder.readerListener = holder.readerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // A missing child gives the text null here, while a node that does not exist
                    // leaves myName unchanged.
                    String nameandlastname = ""+dataSnapshot.child("nameandlastname").getValue();
                    myName = nameandlastname;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The name is read when the row is tapped, so it reflects the latest snapshot
                // rather than the one present at bind time.
                String mensaje = "Hola, soy *"+ myName +"*, me gustaría hacer una compra para la aplicación " +
                                "Hogwarts Books 2.0 \uD83E\uDDD9\u200D\u2642\uFE0F";

                // Only the package name is checked; the intent itself is a plain ACTION_VIEW link
                // that the system resolves to a handler.
                if (appInstallOrNot("com.whatsapp")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://api.whatsapp.com/send?phone="+mSocios.get(position).getPhone()
                            +"&text="+mensaje));
                    mContext.startActivity(intent);// send message to whatsapp number
                } else {
                    Toast.makeText(mContext, "Whatsapp no está instalado.\nNo se puede enviar el mensaje.", Toast.LENGTH_SHORT).show(); //shows that whatsapp is not installed.
                }

            }
        });
    }
    /**
     * Reports whether packageName is installed by asking PackageManager for its info;
     * NameNotFoundException means the package is absent and gives false. The GET_ACTIVITIES flag
     * only widens the returned info, which is discarded.
     */
    private boolean appInstallOrNot(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public int getItemCount() {
        return mSocios.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView socioName, socioPais, socioMethod;
        Query readerRef;
        ValueEventListener readerListener;

        public MyViewHolder(@NonNull View thatView){
            super(thatView);

            socioName = thatView.findViewById(R.id.socio_name);
            socioPais = thatView.findViewById(R.id.socio_pais);
            socioMethod = thatView.findViewById(R.id.socio_method);
        }
    }
}
