package com.galtefen.vdoc.connectors.mail;

import com.galtefen.vdp.utils.Logger;

/**
 * A mail treatment that sends through the platform's SMTP session or an inner mail connection.
 */
public abstract class BaseInnerMailTreatmentConnector extends BaseMailTreatmentConnector<MailConnection.InnerConnection> {

	private static final long serialVersionUID = 1L;

	protected static final Logger LOGGER = Logger.getLogger(BaseInnerMailTreatmentConnector.class);
}
