package app.users;

import androidx.lifecycle.ViewModel;

import com.tapcrowd.app.utils.Record;

/** The user a screen picked, shared by the screens of one activity. */
public class UserViewModel extends ViewModel {

    private Record selectedUser;

    public void setSelectedUser(Record user) {
        selectedUser = user;
    }

    public String getSelectedUserId() {
        return selectedUser == null ? null : selectedUser.getString("id");
    }
}
