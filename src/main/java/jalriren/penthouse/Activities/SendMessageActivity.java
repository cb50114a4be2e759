/*
 * Sends a text to chosen residents, built from an editable template picked in a spinner. Picking a
 * template copies its text into the editor, and the select buttons mark contacts in mContactList
 * by their status bits. sendMessageClick sends the text as is when it matches the template;
 * otherwise it first offers to save the edited text into the template. sendMessage refuses
 * template ids 2, 3 and 4 and sends template 1 directly as SMS to each selected mobile number. Any
 * other template goes out as one server request per selected contact, and the inherited
 * doAfterCommitService turns the replies into an SMS batch.
 */
package jalriren.penthouse.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import jalriren.penthouse.Adapters.MsgTemplateView;
import jalriren.penthouse.Adapters.PersonContactAdapter;
import jalriren.penthouse.Adapters.PersonContactView;
import jalriren.penthouse.Entities.SMS;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;
import jalriren.penthouse.Lib.PublicModules;
import jalriren.penthouse.R;

public class SendMessageActivity extends SendMsgActivity {

    /**
     * Request code for the SMS permission request, matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION = 11;
    /**
     * Contacts behind the list adapter; the selection flags set by the select buttons and read by
     * sendMessage live on these items.
     */
    private ArrayList<PersonContactView> mContactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setTitle(R.string.title_activity_send_mesage);
        Spinner spinner = (Spinner) findViewById(R.id.spn_msg_template);
        DatabaseManager.fillMsgTemplateList(spinner, this);
        final EditText txtContext = (EditText) findViewById(R.id.txt_message_text);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                MsgTemplateView item = (MsgTemplateView) parentView.getSelectedItem();
                // Runs whenever the selection changes, including from setSelection in
                // newTemplateClick.
                txtContext.setText(item.getContext()); //show the related message context
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
        ListView listView = (ListView) findViewById(R.id.contact_list);
        mContactList = DatabaseManager.getPersonContactList();
        listView.setAdapter(new PersonContactAdapter(this, mContactList));
        // SMS permission is requested as soon as the screen opens; sending does not check it
        // again.
        checkForPermissionAccess();
    }

    @TargetApi(23)
    private void checkForPermissionAccess() {
        if (Build.VERSION.SDK_INT >= 23) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
            if (result == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSION);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION:
                // A denial, or an empty result array, only shows a message and the screen stays
                // usable.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else
                    Toast.makeText(getApplicationContext(), R.string.message_unsuccessfull_denied_send_sms_permission,
                            Toast.LENGTH_LONG).show();
                break;
        }
    }


    public void selectAllClick(View view) {
        // Marks every contact; the other select buttons likewise overwrite every item's flag.
        for (PersonContactView item : mContactList) {
            item.setSelected(true);
        }
    }

    public void selectAllOccupiersClick(View view) {
        for (PersonContactView item : mContactList) {
            // Selects exactly the contacts whose status has bit value 1 set and clears the rest.
            // Status 3 has both bits, so it is selected here and by selectAllOwnersClick, while
            // status 2 is selected only there.
            item.setSelected((item.getStatus() & 1) == 1);
        }
    }

    public void selectAllOwnersClick(View view) {
        for (PersonContactView item : mContactList) {
            // Same rule as above, using bit value 2.
            item.setSelected((item.getStatus() & 2) == 2);
        }
    }

    public void selectReverseClick(View view) {
        for (PersonContactView item : mContactList) {
            item.setSelected(!item.isSelected());
        }
    }

    public void newTemplateClick(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.input_dialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        dialog.setTitle("لطفا عنوان پیش نویس را وارد کنید");
        Button submit = (Button) dialog.findViewById(R.id.btn_confirm);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText text = (EditText) dialog.findViewById(R.id.txt_template_name);
                // An empty name keeps the dialog open and shows a message.
                if (text.getText().toString().trim().isEmpty())
                    Toast.makeText(getApplicationContext(), R.string.message_empty_template_name, Toast.LENGTH_LONG).show();
                else {
                    // A false return is reported as a duplicate name and the dialog stays open.
                    if (DatabaseManager.addMsgTemplate(text.getText().toString().trim())) {
                        Spinner spinner = (Spinner) findViewById(R.id.spn_msg_template);
                        // The spinner is reloaded and its last entry selected, which fires the
                        // listener and fills the editor with that entry's text.
                        DatabaseManager.fillMsgTemplateList(spinner, dialog.getContext());
                        spinner.setSelection(spinner.getCount() - 1);
                        dialog.dismiss();
                    }
                    else
                        Toast.makeText(getApplicationContext(), R.string.message_Duplicate_template_name, Toast.LENGTH_LONG).show();
                }
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public void sendMessageClick(View view) {
        final EditText txtContext = (EditText) findViewById(R.id.txt_message_text);
        final String msg = txtContext.getText().toString().trim();
        if(!msg.isEmpty()) {
            Spinner spinner = (Spinner) findViewById(R.id.spn_msg_template);
            final MsgTemplateView template = (MsgTemplateView) spinner.getSelectedItem();
            // Trimmed editor text equal to the stored template text is sent without a prompt; any
            // edit goes through the save prompt first.
            if (template.getContext().equals(msg))                     //context not changed
                sendMessage(msg, template.getId());
            else
                updateTemplateAndSendMessage(template, msg);
        }
        else
            Toast.makeText(this, R.string.message_empty_message, Toast.LENGTH_LONG).show();

    }

    private void sendMessage(final String template, int tenplateId) {
        boolean directSMS=false;
        // Ids 2, 3 and 4 only show a message and send nothing.
        switch (tenplateId) {
            case 2: //Charge
                Toast.makeText(getApplicationContext(), R.string.message_cannot_send_charge, Toast.LENGTH_LONG).show();
                break;
            case 3: //Bill
                Toast.makeText(getApplicationContext(), R.string.message_cannot_send_bill, Toast.LENGTH_LONG).show();
                break;
            case 4: //Cost Bill
                Toast.makeText(getApplicationContext(), R.string.message_cannot_send_cost_bill, Toast.LENGTH_LONG).show();
                break;
            default: //normal Message
                // Id 1 sends SMS straight from the device; every other id goes through the server.
                if(tenplateId==1)
                    directSMS=true;
                PenthouseApplication app = (PenthouseApplication) getApplication();
                // sendList collects the direct SMS here, or the server replies in
                // doAfterCommitService, so it must start empty.
                sendList.clear();
                for (PersonContactView item : mContactList) {
                    if (item.isSelected()) {
                        int payId = item.getPayIdValue();
                        // Each contact gets their own text, built from the template, the booklet
                        // value and that contact's pay id.
                        String newMessage = PublicModules.rearrangeMessage(template, app.getBooklet(), payId, 0); //0: no amount
                        if (directSMS) {
                            String mobileNo = item.getMobile();
                            // Contacts with an empty mobile number are skipped.
                            if (!mobileNo.isEmpty())
                                sendList.add(new SMS(mobileNo, newMessage));
                        }
                        else {
                            int payCode=0;
                            // Counted up before each request, so doAfterCommitService holds the
                            // batch until every reply has counted it back down to zero.
                            requests++;
                            PublicModules.sendMessage(this, item.getPayIdValue(),
                                    payCode, 0, newMessage,"");
                        }
                    }
                }
                // Direct messages go out as one batch after the loop, and only if at least one
                // selected contact had a mobile number.
                if(directSMS && sendList.size() > 0){
                    PublicModules.sendSmsList(this,sendList);
                }
                break;
        }
    }

  private void updateTemplateAndSendMessage(final MsgTemplateView template, final String newContext) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.message_confirm_update_template);
      builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      // Saving also updates the in-memory template, so sending the same text again
                      // matches it and skips this prompt.
                      DatabaseManager.updateContentMsgTemplate(template.getId(), newContext);     //update template context
                      template.setContext(newContext);
                        sendMessage(newContext, template.getId());
                  }
              }
      );
      builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
              // Declining still sends the edited text and leaves the stored template unchanged.
              sendMessage(newContext, template.getId());
          }
      });

      builder.show();
  }

}
