// Stand-in for the webdrive JDO store's check-out lock of a file: its owner and date
package com.galtefen.webdrive.jdo.beans;

import com.galtefen.directory.jdo.beans.User;
import com.galtefen.webdrive.om.Lock;

import java.util.Date;

import javax.persistence.Embeddable;

@Embeddable
public class JDOLock implements Lock {

	Long lockOwner;

	Date lockDate;

	public JDOLock() {
	}

	public JDOLock(User owner) {
		lockOwner = owner.getJdoId();
		lockDate = new Date();
	}

	public Object getOwner() {
		return new User(lockOwner);
	}

	public String getOwnerName() {
		com.galtefen.vdoc.directory.domain.User user = new User(lockOwner).getEjbUser();
		return user == null ? String.valueOf(lockOwner) : user.getFullName();
	}
}
