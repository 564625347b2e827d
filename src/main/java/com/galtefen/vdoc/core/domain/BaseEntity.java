package com.galtefen.vdoc.core.domain;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * Base of the persisted entities: the generated identifier, and the domain object that views the entity.
 */
@MappedSuperclass
public abstract class BaseEntity extends com.galtefen.vdoc.persistence.entities.BaseEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Transient
	private transient BaseDomain domain;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	BaseDomain getDomain() {
		return domain;
	}

	void setDomain(BaseDomain domain) {
		this.domain = domain;
	}

	/**
	 * @return a copy of the entity, viewed by no domain object yet
	 */
	public Object clone() throws CloneNotSupportedException {
		BaseEntity copy = (BaseEntity) super.clone();
		copy.domain = null;
		return copy;
	}
}
