/*
 * Builds one ContactData for each Contacts/Contact node from five child values and checks them
 * before deployment. validate stops at the first bad contact. Each contact needs a first or last
 * name and a phone number, while the secondary number and email may be absent.
 */
package app.policy;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.contact.ContactData;
import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.MessageType;

public class ContactsPolicy extends PolicyData {
    ContactsPolicy(MessageNode data) {
        super(data);
    }


    public List<ContactData> getContacts() {
        List<MessageNode> contacts = data.findNodes("Contacts/Contact");
        List<ContactData> results = new ArrayList<>(contacts.size());
        for (MessageNode contact : contacts) {
            // Argument order must match the ContactData constructor: first name, last name, phone,
            // secondary phone, email.
            results.add(new ContactData(contact.getSubValue("FirstName"),
                    contact.getSubValue("LastName"),
                    contact.getSubValue("PhoneNumber"),
                    contact.getSubValue("SecondaryPhoneNumber"),
                    contact.getSubValue("Email")));
        }

        return results;
    }

    @Override
    public void validate() throws MissingItemException {
        List contacts = getContacts();
        if (contacts.isEmpty()) {
            throw new MissingItemException("Contacts/Contact", MessageType.POLICY_DEPLOYMENT);
        } else {
            for (ContactData contact : (List<ContactData>)contacts) {
                // TextUtils.isEmpty counts both null and "" as empty. A contact with only a last
                // name passes, but one with neither name fails.
                if (TextUtils.isEmpty(contact.getFirstName()) && TextUtils.isEmpty(contact.getLastName())) {
                    throw new MissingItemException("FirstName, LastName", MessageType.POLICY_DEPLOYMENT);
                }

                if (TextUtils.isEmpty(contact.getPhoneNumber())) {
                    throw new MissingItemException("PhoneNumber", MessageType.POLICY_DEPLOYMENT);
                }
            }
        }
    }
}
