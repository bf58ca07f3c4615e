package kd.hr.hlcm.business.vaildator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.AbstractValidator;

/**
 * Holds the validators of an operation; the list is live, changes to it change the holder.
 */
public class ValidatorHolder {
	private final List<AbstractValidator> validators = new ArrayList<>();

	public List<AbstractValidator> getValidators() {
		return validators;
	}
}
