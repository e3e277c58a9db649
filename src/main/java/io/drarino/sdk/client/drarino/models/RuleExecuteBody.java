package io.drarino.sdk.client.drarino.models;

/**
 * Body of a request to run a rule's actions now. It carries nothing: the rule id in the path says
 * everything, and it is sent as an empty JSON object.
 */
public class RuleExecuteBody {
}
