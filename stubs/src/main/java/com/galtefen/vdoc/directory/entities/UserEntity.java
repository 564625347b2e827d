// Stand-in for the platform's persisted user.
package com.galtefen.vdoc.directory.entities;

import com.galtefen.fc.file.entities.DBFileEntity;
import com.galtefen.vdoc.directory.domain.LocalizationScope;
import com.galtefen.vdoc.directory.domain.OrganizationScope;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

@Entity
public class UserEntity extends DirectoryObjectEntity {

	private static final long serialVersionUID = 1L;

	public String login;

	public String password;

	public String firstName;

	public String lastName;

	public String fullName;

	public String email;

	public String configLanguage;

	public String timeZone;

	public String title;

	public String phoneNumber;

	public String mobilePhoneNumber;

	public String faxNumber;

	public String skin;

	public String sex;

	public String nickName;

	public String address1;

	public String address2;

	public String zipcode;

	public String city;

	public String country;

	public String employeeNumber;

	public String userFunction;

	public String socialCategory;

	public String contractType;

	public Date activationDate;

	public Date entry;

	public Date exit;

	public Date birthday;

	public boolean connectionAllowed;

	public boolean locked;

	public int loginAttempts;

	public Date expirationDate;

	public Date lastVisitedDate;

	public Date lastPasswordUpdate;

	public Date lastFailedLoginDate;

	public String passwordRequestUID;

	public Date passwordRequestDate;

	@ManyToOne
	public OrganizationEntity organization;

	@ManyToOne
	public LocalizationEntity localization;

	@ManyToOne
	public DBFileEntity avatar;

	@ManyToOne
	public UserEntity manager;

	@ManyToOne
	public UserEntity assistant;

	@ManyToOne
	public UserEntity hierarchicalManager;

	@ManyToMany(fetch = FetchType.EAGER)
	public Set<GroupEntity> parents = new HashSet<GroupEntity>();

	@ManyToMany(fetch = FetchType.EAGER)
	public Set<ProfileEntity> profiles = new HashSet<ProfileEntity>();

	@ElementCollection(fetch = FetchType.EAGER)
	public Set<LocalizationScope> geographicalScopes = new HashSet<LocalizationScope>();

	@ElementCollection(fetch = FetchType.EAGER)
	public Set<OrganizationScope> organizationalScopes = new HashSet<OrganizationScope>();

	public void setConnectionAllowed(boolean connectionAllowed) {
		this.connectionAllowed = connectionAllowed;
	}
}
