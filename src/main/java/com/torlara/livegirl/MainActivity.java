/*
 * Shows a log-in form until a name is stored in the preferences, then switches to the room, which
 * loads the group chat with one POST and fills both the message list and the user strip from that
 * single reply. Logging in, every onResume and every successful send lead to openRoom or
 * getGroupMessages, so both lists are rebuilt from the server's reply each time rather than
 * appended to. Name and gender live in the SharedPreferences named by ApiUrl.shareUserDetail;
 * openRoom copies them into the username and gender fields, which sendGroupMessage then posts.
 */
package com.torlara.livegirl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The launcher: log-in, then the group chat room with its users
public class MainActivity extends AppCompatActivity {

    LinearLayout layLogin, layRoom;
    EditText editName, messageArea;
    RadioButton radioMale;
    ImageView sendButton;
    RecyclerView recyclerUser, recyclerGroupChat;
    SharedPreferences prefrance;
    /**
     * Empty until openRoom copies them from the preferences; sendGroupMessage posts whatever they
     * hold when Volley builds the request body.
     */
    String username = "", gender = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set here, before onResume, because onResume runs openRoom, which reads from it.
        prefrance = getSharedPreferences(ApiUrl.shareUserDetail, MODE_PRIVATE);

        layLogin = findViewById(R.id.layLogin);
        layRoom = findViewById(R.id.layRoom);
        editName = findViewById(R.id.editName);
        radioMale = findViewById(R.id.radioMale);
        messageArea = findViewById(R.id.messageArea);
        sendButton = findViewById(R.id.sendButton);
        recyclerUser = findViewById(R.id.recyclerUser);
        // Users run in a horizontal strip, and messages in a vertical list below it.
        recyclerUser.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerGroupChat = findViewById(R.id.recyclerGroupChat);
        recyclerGroupChat.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Trimmed, so a name made only of spaces is refused like an empty one: "  "
                // becomes "" and gets the toast.
                String name = editName.getText().toString().trim();
                if (name.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.enter_name, Toast.LENGTH_SHORT).show();
                } else {
                    // apply() writes to disk later but updates the in-memory preferences at once,
                    // so openRoom, called next, already reads the new name. Gender is "female"
                    // whenever the male button is not checked.
                    prefrance.edit().putString("username", name).putString("gender", radioMale.isChecked() ? "male" : "female").apply();
                    openRoom();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String messageText = messageArea.getText().toString();
                // The time is formatted on the device as a 12-hour hour, minutes and an AM/PM
                // marker, for example "10:05 AM", and is sent as plain text.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                String dateString = sdf.format(new Date());
                // An empty field sends nothing. Text made only of spaces is not trimmed here, so
                // it is sent.
                if (!messageText.equals("")) {
                    sendGroupMessage(messageText, dateString);
                    // Cleared as soon as the request is queued, before the server has answered.
                    messageArea.setText("");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first start, because onResume follows onCreate. With a stored name, the
        // log-in form is skipped, and the chat reloads each time the activity comes back to the
        // front.
        openRoom();
    }

    private void openRoom() {
        username = prefrance.getString("username", "");
        gender = prefrance.getString("gender", "");
        // With no stored name, the log-in form stays and no request is sent.
        if (!username.equals("")) {
            layLogin.setVisibility(View.GONE);
            layRoom.setVisibility(View.VISIBLE);
            getGroupMessages();
        }
    }

    private void getGroupMessages() {
        // Every call to the API is a POST to the same URL; the "action" form field tells the calls
        // apart.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrl.Callapi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<GatterGetMyAdapterGroupChat> messages = new ArrayList<>();
                        ArrayList<GatterGetMyAdapterUser> users = new ArrayList<>();
                        ArrayList<String> names = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply is read only when its status is the string "true". Any other
                            // status leaves both lists empty, and the adapters below are still
                            // replaced, which clears what was shown.
                            if (jsonObject.getString("status").equals("true")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("chat_data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject currentData = jsonArray.getJSONObject(i);
                                    GatterGetMyAdapterGroupChat model = new GatterGetMyAdapterGroupChat(currentData.getString("sendername"),
                                            currentData.getString("datetime"), currentData.getString("message"), currentData.getString("gender"));
                                    messages.add(model);
                                    // names keeps first-seen order, so the strip lists each sender
                                    // once, in the order of their first message, with the gender
                                    // from that message. For example, messages by bob, bob and cat
                                    // give the users bob and cat.
                                    if (!names.contains(model.getSendername())) {
                                        names.add(model.getSendername());
                                        users.add(new GatterGetMyAdapterUser(model.getSendername(), model.gender));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try even when parsing failed, so any messages read before
                        // a failing entry are still shown.
                        recyclerGroupChat.setAdapter(new AdapterMyAdapterGroupChat(messages, MainActivity.this));
                        // Jumps to the last message in the reply's order.
                        recyclerGroupChat.scrollToPosition(messages.size() - 1);
                        recyclerUser.setAdapter(new AdapterMyAdapterUser(users, MainActivity.this));
                    }
                }, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "receivegroupchat");
                return params;
            }
        };
        // Volley calls the listeners on the main thread, so they may touch the views.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * The parameters are final so the anonymous getParams can use them. username and gender, by
     * contrast, are read from the fields when Volley asks for the body.
     */
    private void sendGroupMessage(final String messageText, final String dateString) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrl.Callapi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A sent message appears only after the server accepts it, because the
                        // whole group chat is fetched again and the lists are rebuilt.
                        getGroupMessages();
                    }
                }, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "sendgroupchat");
                params.put("sendername", username);
                params.put("message", messageText);
                params.put("time", dateString);
                params.put("gender", gender);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Both requests end here when they fail; the lists are left as they were.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };
}
