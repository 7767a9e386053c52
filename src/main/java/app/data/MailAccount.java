/*
 * Holds one mail account row as a ContentValues map keyed by column name, with typed accessors
 * over it. The incoming protocol is stored as an integer code and the default-account flag as 0 or
 * 1, while text and id fields are stored as given, with null written explicitly. Both constructors
 * leave the record with its own map, and getValues returns that live map for database calls.
 */
package app.data;

import android.content.ContentValues;

import app.model.EmailUtils;

public class MailAccount
{
    /**
     * Backing map for every accessor; the reference is fixed, the entries change.
     */
    private final ContentValues values;

    public ContentValues getValues()
    {
        return values;
    }

    public Long getId()
    {
        return values.getAsLong("_id");
    }

    public Long getAccountId()
    {
        return values.getAsLong("account_id");
    }

    public String getAccountName()
    {
        return values.getAsString("account_name");
    }

    public String getEmail()
    {
        return values.getAsString("email");
    }

    public EmailUtils getIncomingProtocol()
    {
        // Passes the integer from getAsInteger, null when the key is missing or null, straight to
        // fromCode.
        return EmailUtils.fromCode(values.getAsInteger("incoming_protocol"));
    }

    public String getIncomingServer()
    {
        return values.getAsString("incoming_server");
    }

    public String getUserDisplayName()
    {
        return values.getAsString("user_display_name");
    }

    public boolean isDefaultAccount()
    {
        // Only an exact stored 1 is true; 0, null, a missing key or any other number gives false.
        return Integer.valueOf(1).equals(values.getAsInteger("default_account"));
    }

    public void setAccountId(Long accountId)
    {
        if (accountId == null)
        {
            values.putNull("account_id");
        }
        else
        {
            values.put("account_id", accountId);
        }
    }

    public void setAccountName(String accountName)
    {
        if (accountName == null)
        {
            values.putNull("account_name");
        }
        else
        {
            values.put("account_name", accountName);
        }
    }

    public void setId(Long id)
    {
        if (id == null)
        {
            values.putNull("_id");
        }
        else
        {
            values.put("_id", id);
        }
    }

    public void setDefaultAccount(boolean defaultAccount)
    {
        // The flag is stored as the integer 0 or 1.
        values.put("default_account", defaultAccount ? 1 : 0);
    }

    public void setEmail(String email)
    {
        if (email == null)
        {
            values.putNull("email");
        }
        else
        {
            values.put("email", email);
        }
    }

    public void setGuid(String guid)
    {
        // Written only; this class has no getter for the guid, so it is read back only through
        // getValues.
        if (guid == null)
        {
            values.putNull("guid");
        }
        else
        {
            values.put("guid", guid);
        }
    }

    public void setIncomingProtocol(EmailUtils incomingProtocol)
    {
        if (incomingProtocol == null)
        {
            values.putNull("incoming_protocol");
        }
        else
        {
            // The protocol's integer code is stored so getIncomingProtocol can map it back.
            values.put("incoming_protocol", incomingProtocol.getCode());
        }
    }

    public void setIncomingServer(String incomingServer)
    {
        if (incomingServer == null)
        {
            values.putNull("incoming_server");
        }
        else
        {
            values.put("incoming_server", incomingServer);
        }
    }

    public void setUserDisplayName(String userDisplayName)
    {
        if (userDisplayName == null)
        {
            values.putNull("user_display_name");
        }
        else
        {
            values.put("user_display_name", userDisplayName);
        }
    }

    public MailAccount()
    {
        values = new ContentValues();
    }

    public MailAccount(ContentValues values)
    {
        // Copies the caller's entries into a new map, so later setters do not change the
        // ContentValues passed in.
        this.values = new ContentValues(values);
    }
}
