/*
 * Application-scoped CDI bean with no members; the workflow instance converter takes one.
 */
package com.galtefen.vdoc.mapper;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class WorkflowInstanceMapper {
}
