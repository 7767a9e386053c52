package app.contact;

/**
 * One contact of a contacts policy, as the server sent it. The id is the local record id the
 * contact is stored under once the policy is deployed.
 */
public class ContactData {
    private final String firstName;
    private final String lastName;
    private final String phoneNumber;
    private final String secondaryPhoneNumber;
    private final String email;
    private Long id;

    public ContactData(String firstName, String lastName, String phoneNumber, String secondaryPhoneNumber, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.secondaryPhoneNumber = secondaryPhoneNumber;
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSecondaryPhoneNumber() {
        return secondaryPhoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
