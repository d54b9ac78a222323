/*
 * Lets the user pick the pickup address (number 1) or the destination address (any other number)
 * of the current order. onCreate binds views, wires the buttons and loads the Session.
 * refreshViews then lists the stored addresses, with the address at the user's location in front
 * for the pickup, and a search replaces that list with server results. Picking a row fills the
 * street, house and entrance fields. Save resolves those fields into an Address, stores it in the
 * session's order and returns to the previous screen. The addresses and names lists are shared by
 * showAddresses and the row click, and must keep the same length and order.
 */
package ru.galnorio.taxi306.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import ru.galnorio.taxi306.R;
import ru.galnorio.taxi306.managers.ModelManager;
import ru.galnorio.taxi306.managers.ViewManager;
import ru.galnorio.taxi306.models.Address;
import ru.galnorio.taxi306.models.Session;

import rx.Observable;
import rx.android.app.AppObservable;

/**
 * Выбор адреса заказа: 1 - откуда, 2 - куда.
 */
public class AddressSetupActivity extends AppCompatActivity {

    @InjectView(R.id.tb_toolbar) RelativeLayout tbToolbar;
    @InjectView(R.id.back_button) Button backButton;
    @InjectView(R.id.save_button) Button saveButton;
    @InjectView(R.id.street_EditText) EditText streetEditText;
    @InjectView(R.id.search_button) Button searchButton;
    @InjectView(R.id.house_EditText) EditText houseEditText;
    @InjectView(R.id.entrance_EditText) EditText entranceEditText;
    @InjectView(R.id.addresses_ListView) ListView addressesListView;

    /**
     * Null until Session.load emits. onSaveButtonClick dereferences it, which is why save starts
     * disabled.
     */
    private Session session;
    /**
     * 1 selects the pickup address; every other value selects the destination.
     */
    private int addressNumber;

    // The adapter keeps names, so both lists are refilled in place and stay index-aligned.
    private final List<Address> addresses = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * Created in onCreate over names; every change to names must be followed by
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> adapter;

    /**
     * Passes addressNumber under the "address_number" extra, which onCreate reads back.
     */
    public static void startActivity(Activity activity, int addressNumber) {
        Intent intent = new Intent(activity, AddressSetupActivity.class);
        intent.putExtra("address_number", addressNumber);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity__address_setup);
        ButterKnife.inject(this);

        // A missing extra means the pickup address.
        addressNumber = getIntent().getIntExtra("address_number", 1);

        // The adapter displays the names list itself, so later changes need only a notify, not a
        // new adapter.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        addressesListView.setAdapter(adapter);

        backButton.setOnClickListener(v -> ViewManager.showPreviousActivity(this));
        saveButton.setOnClickListener(this::onSaveButtonClick);
        // A failed search shows an empty list, like a search that finds nothing.
        searchButton.setOnClickListener(v -> AppObservable.bindActivity(this,
                ModelManager.getAddresses(streetEditText.getText().toString()).onErrorReturn(e -> new ArrayList<>()))
                .subscribe(this::showAddresses, Throwable::printStackTrace));
        // position indexes addresses directly, which is correct only because names was built from
        // the same list in the same order.
        addressesListView.setOnItemClickListener((parent, view, position, id) -> {
            Address address = addresses.get(position);
            streetEditText.setText(address.street);
            houseEditText.setText(address.house);
            entranceEditText.setText(address.entrance);
        });

        // Save stays disabled until the session is loaded.
        saveButton.setEnabled(false);
        // bindActivity observes on the main thread and stops delivering once the activity is
        // finishing, so refreshViews never touches a closed screen.
        AppObservable.bindActivity(this, Session.load())
                .subscribe(this::refreshViews, Throwable::printStackTrace);
    }

    /**
     * Shows the stored addresses. For the from address with a known location, the address at the
     * user's location comes first; if it cannot be fetched, only the stored ones are shown.
     */
    final void refreshViews(Session session) {
        // The session is stored before save is enabled, so the save handler cannot see null.
        this.session = session;
        saveButton.setEnabled(true);

        // The stored addresses are the base list for both address kinds.
        Observable<List<Address>> observable = Address.addressesObservable();
        // Example: on the pickup screen with a known location, the reverse-geocoded address goes
        // in front. On the destination screen, or with no location, the stored list is used alone.
        if (addressNumber == 1 && session.user.haveLocation()) {
            // zip waits for one item from each source. Mapping a geocoding error to null lets the
            // stored list still be shown.
            observable = Observable.zip(ModelManager.getAddress(session.user.latitude, session.user.longitude)
                            .onErrorReturn(e -> null), observable,
                    (address, list) -> {
                        // Inserts at index 0 of the list that addressesObservable emitted.
                        if (address != null) list.add(0, address);
                        return list;
                    });
        }
        AppObservable.bindActivity(this, observable)
                .subscribe(this::showAddresses, Throwable::printStackTrace);
    }

    /**
     * Refills both lists in the same order, so row i maps to addresses.get(i). An empty list
     * clears the view.
     */
    final void showAddresses(List<Address> list) {
        addresses.clear();
        addresses.addAll(list);
        names.clear();
        for (Address address : list) {
            names.add(address.getName());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The address is looked up by street, house and entrance, or created new, and saved in the
     * session's order. The screen closes only after a successful save.
     */
    final void onSaveButtonClick(View view) {
        // The fields are passed as typed, including empty strings.
        AppObservable.bindActivity(this, Address.findOrCreateAddressObservable(
                streetEditText.getText().toString(),
                houseEditText.getText().toString(),
                entranceEditText.getText().toString())
                .flatMap(address -> {
                    // The chosen address is written into the already loaded session, which is then
                    // persisted. The result of session.save drives the subscriber below.
                    if (addressNumber == 1) {
                        session.order.fromAddress = address;
                    } else {
                        session.order.toAddress = address;
                    }
                    return session.save();
                }))
                .subscribe(s -> {
                    // On an error from the lookup or the save, the error is only printed, and the
                    // typed fields stay as they were.
                    ViewManager.hideKeyboard(this);
                    ViewManager.showPreviousActivity(this);
                }, Throwable::printStackTrace);
    }
}
